/*
 * Mutable holder for three short values, with getters, setters and a text form; the no-argument
 * constructor leaves all three at zero.
 */
package com.priretec.onepass.oms.deregister;

import com.priretec.onepass.oms.asm.command.AuthenticateOut;

public class ShortTriple {

    private short firstValue;
    private short secondValue;
    private short thirdValue;

    public ShortTriple() {
    }
    public ShortTriple(short p, short c, short alg) {
        this.firstValue = p;
        this.secondValue = c;
        this.thirdValue = alg;
    }
    public short getThirdValue() {
        return thirdValue;
    }
    public void setThirdValue(short alg) {
        this.thirdValue = alg;
    }
    public short getSecondValue() {
        return secondValue;
    }


    public void setFirstValue(short p) {
        this.firstValue = p ;
    }
    public short getFirstValue() {
        return firstValue;
    }
    public void setSecondValue(short c) {
        this.secondValue = c;
    }

    /**
     * Joins the three values with separator strings, alternating between
     * DeregisterResponse2.decodeText and AuthenticateOut.xorTransform; the text starts with a
     * decodeText separator and ends with an xorTransform one.
     */
    public String toString() {
        return new StringBuilder().append(DeregisterResponse2.decodeText("")).append(this.firstValue).append(AuthenticateOut.xorTransform("")).append(this.secondValue).append(DeregisterResponse2.decodeText("")).append(this.thirdValue).append(AuthenticateOut.xorTransform("")).toString();
    }
}
