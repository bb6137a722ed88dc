package com.quarira.transkey;

/**
 * Told of every input change with one of the type codes listed on input().
 */
public interface ITransKeyActionListenerEx {
    /** A key changed the input: 0 a character, 1 backspace, 2 cleared by done, -1 cleared by the clear button. */
    void input(int type);
}
