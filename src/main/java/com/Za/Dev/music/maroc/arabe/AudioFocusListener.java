/*
 * Callback contract for focus gains and losses, where each loss says whether ducking is allowed.
 */
package com.Za.Dev.music.maroc.arabe;

public interface AudioFocusListener
{
    void onFocusGained();
    void onFocusLost(boolean canDuck);
}
