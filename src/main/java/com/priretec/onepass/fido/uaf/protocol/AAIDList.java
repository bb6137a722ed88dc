/*
 * Holds an ordered list of aaid strings behind a small list API, plus static string helpers.
 * Duplicates and null entries are kept as given, and toArray builds a new array on each call,
 * sized to the list.
 */
package com.priretec.onepass.fido.uaf.protocol;

import java.util.ArrayList;

public class AAIDList {

    private ArrayList<String> aaidList;

    public AAIDList() {
        aaidList = new ArrayList<String>();
    }

    /**
     * Copies the array elements in their order, and a null array throws NullPointerException.
     */
    public AAIDList(String[] list) {
        aaidList = new ArrayList<String>();
        for(int i=0; i<list.length; i++)
            aaidList.add( list[i] );
    }

    /**
     * Uses the two keys in turn, counting positions from the end. The last character always takes
     * 0x51, the one before it 0x40, and so on, so which key a given index gets depends on whether
     * the length is odd or even. For length 3, indexes 2 and 0 use 0x51 and index 1 uses 0x40.
     * Running the method twice on the same string gives back the input, because XOR with the same
     * key undoes itself.
     */
    public static String xorDecode(String encodedString) {
        int xorKey1, xorKey2;
        xorKey1 = 0x51;
        xorKey2 = 0x40;
        int length = encodedString.length();
        int cur_pos = length-1;
        char[] newChar = new char[length];

        // Walks from the end, alternating the two keys; each character keeps its position
        while (cur_pos >= 0) {
            newChar[cur_pos] = (char) (encodedString.charAt(cur_pos) ^ xorKey1);
            cur_pos--;
            if (cur_pos >= 0) {
                newChar[cur_pos] = (char) (encodedString.charAt(cur_pos) ^ xorKey2);
                cur_pos--;
            }
        }
        return new String(newChar);
    }

    /**
     * Removes only the first equal element, and an absent value leaves the list unchanged.
     */
    public void remove(String aaid){
        aaidList.remove(aaid);
    }

    public int size(){
        return aaidList.size();
    }

    /**
     * Throws IndexOutOfBoundsException when idx is outside 0 to size()-1.
     */
    public String get(int idx){
        return aaidList.get(idx);
    }

    public void add(String aaid){
        aaidList.add(aaid);
    }

    public void addAll( String[] aaid ) {
        for(int i=0; i<aaid.length; i++)
            add( aaid[i] );
    }

    public boolean isEmpty(){
        return aaidList.isEmpty();
    }

    public String[] toArray() {
        return aaidList.toArray(new String[aaidList.size()]);
    }
    
    public static String decode(final String s) {
        return s;
    }
    
    public static String decodeString(final String s) {
        return s;
    }
}
