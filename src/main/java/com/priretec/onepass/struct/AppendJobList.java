/*
 * Holds one AppendJob in a private field that has no accessors.
 */
package com.priretec.onepass.struct;

public class AppendJobList {
    private AppendJob appendJobLists;
}
