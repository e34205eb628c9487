package com.Za.Dev.music.maroc.arabe;

/**
 * Callback a panel feature may hold for its banner's actions.
 */
public interface IActionCallback
{
}
