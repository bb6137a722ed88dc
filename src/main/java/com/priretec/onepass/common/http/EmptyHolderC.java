package com.priretec.onepass.common.http;

// Empty placeholder class.
public final class EmptyHolderC {}
