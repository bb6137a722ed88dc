/*
 * Wraps a list of MatchCriteria that moves to and from JSON as a bare array, like [ {...}, {...}
 * ], rather than as an object with a criteria field. fromJson and toJson both go through a
 * MatchCriteria array, so they read and write the same shape.
 */
package com.priretec.onepass.fido.uaf.protocol;

import com.priretec.onepass.fido.uaf.util.Util;

import java.util.ArrayList;

public class AuthCriteria {

    private ArrayList<MatchCriteria> criteria;

    public AuthCriteria() {
        criteria = new ArrayList<>();
    }

    /**
     * Keeps the caller's list object itself, so later changes made through either reference show
     * up in both.
     */
    public AuthCriteria(ArrayList<MatchCriteria> criteria) {
        this.criteria = criteria;
    }

    public AuthCriteria(MatchCriteria[] criteria) {
        this.criteria = new ArrayList<>();
        for (MatchCriteria entry : criteria) {
            this.criteria.add(entry);

        }
    }

    /**
     * Expects a top-level JSON array, and each element becomes one entry in the same order.
     */
    public static AuthCriteria fromJson(String json) {
        MatchCriteria[] list = Util.gson.fromJson(json, MatchCriteria[].class);
        return new AuthCriteria(list);
    }

    /**
     * ArrayList.remove drops only the first entry equal to the argument.
     */
    public void remove(MatchCriteria aaid){
        criteria.remove(aaid);
    }

    public int size(){
        return criteria.size();
    }

    public MatchCriteria get(int idx){
        return criteria.get(idx);
    }

    public String toJson() {
        MatchCriteria[] matchCriteria = toArray();
        return Util.gson.toJson(matchCriteria);
    }

    /**
     * Returns the live internal list, not a copy.
     */
    public ArrayList<MatchCriteria> getCriteria() {
        return criteria;
    }

    public void add(MatchCriteria aaid){
        criteria.add(aaid);
    }

    public boolean isEmpty(){
        return criteria.isEmpty();
    }

    public MatchCriteria[] toArray() {
        return criteria.toArray(new MatchCriteria[criteria.size()]);
    }
}
