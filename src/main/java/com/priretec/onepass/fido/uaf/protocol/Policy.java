package com.priretec.onepass.fido.uaf.protocol;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * UAF policy: sets of accepted authenticator criteria (each set wants all of its criteria met,
 * one authenticator each) and the criteria of authenticators that are not allowed.
 */
public class Policy {

    private MatchCriteria[][] accepted;
    private MatchCriteria[] disallowed;

    public MatchCriteria[][] getAccepted() {
        return accepted;
    }

    /** The disallowed criteria as a list (null when there are none). */
    public ArrayList<MatchCriteria> getMatchCriteria() {
        // A new list on each call, so changing it leaves the policy untouched.
        return disallowed == null ? null : new ArrayList<MatchCriteria>(Arrays.asList(disallowed));
    }

    public ArrayList<MatchCriteria> getMatchCriteriaList() {
        return getMatchCriteria();
    }

    /** The AAIDs named by the accepted criteria (null when none is named). */
    public String[] getAaidList() {
        // LinkedHashSet drops repeated AAIDs and keeps the order in which they first appear.
        Set<String> aaids = new LinkedHashSet<String>();
        if (accepted != null) {
            for (MatchCriteria[] set : accepted) {
                for (MatchCriteria mc : set) {
                    if (mc != null && mc.getAaid() != null) {
                        aaids.addAll(mc.getAaid());
                    }
                }
            }
        }
        return aaids.isEmpty() ? null : aaids.toArray(new String[aaids.size()]);
    }

    public String[] getAaids() {
        return getAaidList();
    }

    /** True when an accepted criterion asks for a transaction confirmation display. */
    public boolean hasTransaction() {
        if (accepted != null) {
            for (MatchCriteria[] set : accepted) {
                for (MatchCriteria mc : set) {
                    // A tcDisplay of 0 counts the same as none.
                    if (mc != null && mc.getTcDisplay() != null && mc.getTcDisplay() != 0) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * For each accepted set whose criteria can all be met, the authenticators meeting them
     * (one per criterion); authenticators meeting a disallowed criterion are left out.
     */
    public AuthenticatorInfo[][] matchAuthenticators(AuthenticatorInfo[] authInfos) {
        List<AuthenticatorInfo[]> result = new ArrayList<AuthenticatorInfo[]>();
        // Answers an empty array rather than null, so callers can iterate the result directly.
        if (accepted == null || authInfos == null) {
            return new AuthenticatorInfo[0][];
        }
        for (MatchCriteria[] set : accepted) {
            List<AuthenticatorInfo> row = new ArrayList<AuthenticatorInfo>();
            for (MatchCriteria mc : set) {
                AuthenticatorInfo found = null;
                for (AuthenticatorInfo info : authInfos) {
                    // First fit without backtracking: criteria are served in order, each by the
                    // first authenticator not yet in the row; row.contains compares with equals().
                    if (info != null && !row.contains(info) && !isDisallowed(info) && matches(mc, info)) {
                        found = info;
                        break;
                    }
                }
                if (found == null) {
                    // One unmet criterion drops the whole set.
                    row = null;
                    break;
                }
                row.add(found);
            }
            // A set with no criteria yields an empty row, which is skipped.
            if (row != null && !row.isEmpty()) {
                result.add(row.toArray(new AuthenticatorInfo[row.size()]));
            }
        }
        return result.toArray(new AuthenticatorInfo[result.size()][]);
    }

    private boolean isDisallowed(AuthenticatorInfo info) {
        if (disallowed != null) {
            for (MatchCriteria mc : disallowed) {
                if (mc != null && matches(mc, info)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean matches(MatchCriteria mc, AuthenticatorInfo info) {
        String aaid = info.getAAID();
        if (mc.getAaid() != null && (aaid == null || !mc.hasAaid(aaid))) {
            return false;
        }
        // The vendor ID is checked against the AAID, so an AAID shorter than 4 characters never
        // matches.
        if (mc.getVendorID() != null && (aaid == null || aaid.length() < 4 || !mc.matchesVendorID(aaid))) {
            return false;
        }
        if (mc.getKeyIDs() != null && mc.filterKeyIDs(info.getKeyID()) == null) {
            return false;
        }
        // User verification and assertion scheme are checked only when both sides give one, so an
        // authenticator that leaves them out passes.
        if (mc.getUserVerification() != null && info.getUserVerification() != null
                && !mc.checkUserVerification(info.getUserVerification())) {
            return false;
        }
        if (mc.getAssertionSchemes() != null && info.getAssertionScheme() != null
                && !mc.hasAssertionScheme(info.getAssertionScheme())) {
            return false;
        }
        return true;
    }
}
