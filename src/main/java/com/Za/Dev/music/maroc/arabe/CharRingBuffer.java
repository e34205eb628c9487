package com.Za.Dev.music.maroc.arabe;

import java.util.NoSuchElementException;

/**
 * <p>A {@code CharRingBuffer} is an unsynchronized fixed-capacity ring buffer
 * for characters. The capacity is rounded up to a power of two (at least 4).
 * When the buffer is full, adding a character overwrites the character at the
 * opposite end.
 * </p>
 */
public final class CharRingBuffer 
{	

	/**
	 * Array used to store the elements of this class.
	 */
	final char[] buffer;
	/**
	 * Current index position for the head of the buffer.
	 */
	int head;
	/**
	 * The number of elements currently stored in the buffer.
	 */
	int count;
	/**
	 * The mask to apply to the head index for modulo computation.
	 */
	int mask;
	/**
	 * Returns the remaining position in the buffer before
	 * it's full.
	 * 
	 * @return the buffer size minus the items count
	 */
	public int remaining()
	{
		return buffer.length - count;
	}
	
	public CharRingBuffer(int minCapacity)
	{
		// Capacity is the smallest power of two at least minCapacity, never below 4: 5 gives 8, 16
		// stays 16, 17 gives 32; values under 4, including zero or negative, give 4.
		int capacity = 4;
		//round up to the next power of two so the mask can be used for modulo
		if(minCapacity >= 4)
		{
			int n = minCapacity - 1;
			n |= n >>> 1;
			n |= n >>> 2;
			n |= n >>> 4;
			n |= n >>> 8;
			n |= n >>> 16;
			capacity = n + 1;
		}
		buffer = new char[capacity];
		// mask is capacity minus one, so i & mask equals i mod capacity, also for i = -1.
		mask = buffer.length - 1;
	}

	/**
	 * <p>Adds a character to front of the ring buffer. If the buffer is full,
	 * the last character is overwritten.</p>
	 * 
	 * @param value The value to add 
     * @see #addLast(char)
	 */
	public final void addFirst(char value)
	{
		// head steps back with wrap-around; when full, the slot taken held the last character and
		// count stays at capacity.
		buffer[head = (head - 1) & mask] = value;
		if(count != buffer.length) count++;
	}
	/**
	 * Checks whether the last characters of this buffer equal the specified character sequence.
	 * 
	 * @param sequence The character sequence to check for equality
	 * @return {@code true} if the buffer ends with {@code sequence}, otherwise {@code false}
	 */
	public final boolean endsWith(CharSequence sequence)
	{
		// An empty sequence always matches.
		if(count < sequence.length()) return false;

		int charCount = sequence.length();
		// Compares the last charCount characters: capacity 8, head 6, count 5 and a sequence of 2
		// start at (6 + 3) & 7 = 1.
		int startPos = (head + (count - charCount)) & mask;

		for(int i = 0; i < charCount; i++)
		{
			if(buffer[(startPos + i) & mask] != sequence.charAt(i)) return false;
		}
		return true;
	}
	/**
	 * Checks whether the last characters of this buffer equal the specified char array.
	 * 
	 * @param sequence The char array to check for equality
	 * @return {@code true} if the buffer ends with {@code sequence}, otherwise {@code false}
	 */
	public final boolean endsWith(char[] sequence)
	{
		if(count < sequence.length) return false;

		int charCount = sequence.length;
		int startPos = (head + (count - charCount)) & mask;

		for(int i = 0; i < charCount; i++)
		{
			if(buffer[(startPos + i) & mask] != sequence[i]) return false;
		}
		return true;
	}
	/**
	 * <p>Removes and returns the first character in the ring buffer.</p>
	 * 
	 * @return The head of the buffer
	 * @throws NoSuchElementException If the buffer is empty
	 */
	public final char removeFirst()
	{
		if(count == 0) throw new NoSuchElementException();
		char value = buffer[head];
		head = (head + 1) & mask;
		count--;
		return value; 
	}
	/**
	 * <p>Adds a character to the end of the ring buffer. If the buffer is full,
	 * the first character is overwritten.</p>
	 * 
	 * @param value The value to add 
	 * @return always {@code true}
	 */
	public final boolean addLast(char value)
	{
		// When full, the write lands on head's slot, overwriting the first character, and head
		// advances so count stays at capacity.
		buffer[(head + count) & mask] = value;
	    if(count == buffer.length)
	    {
	    	head = (head + 1) & mask;
	    }
	    else
	    {
	    	count++;
	    }
		return true;
	}
	/**
	 * Returns the first character in this buffer.
	 *
	 * @return the head of this buffer, or {@code 0} if it is empty
	 */
	public final char peekFirst()
	{
		// An empty buffer returns 0, which looks the same as a stored '\0'.
		return (count == 0) ? 0 : buffer[head];
	}
	/**
	 * Returns the last character in this buffer.
	 *
	 * @return the tail of this buffer, or {@code 0} if it is empty
	 */
	public char peekLast()
	{
		return (count == 0) ? 0 : buffer[(head + count - 1) & mask];
	}
	/**
	 * Returns a string representation of the contents of this ring buffer. The
	 * returned string contains all currently queued characters.
	 *
	 * @return The current contents of the ring buffer
	 * @see Object#toString()
	 */
	@Override
	public String toString()
	{
		char[] res = new char[count];
		if(count > 0)
		{
			// Precedence makes this (head + count) & mask, the index just past the last character;
			// it equals head when the buffer is full.
			int endPos = head + count & mask;
			// Contiguous when head < endPos, or when full with head 0; otherwise copied in two
			// parts, e.g. capacity 8, head 6, count 4 takes [6..7] then [0..1].
			if(head < endPos)
			{
				System.arraycopy(buffer, head, res, 0, count);
			}
			else if(head == 0)
			{
				System.arraycopy(buffer, 0, res, 0, count);
			}
			else if(head >= endPos)
			{
				int rightLen = buffer.length - head;
				System.arraycopy(buffer, head, res, 0, rightLen);
				System.arraycopy(buffer, 0, res, rightLen, endPos);
			}
		}
		return new String(res);
	}
}
