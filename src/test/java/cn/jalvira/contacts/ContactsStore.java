/*
 * Looks up one group-membership record in the server's Store, so tests can check that a leave, a
 * removal or a card edit reached the data.
 */
package cn.jalvira.contacts;

import standin.server.Store;

import java.util.Map;

/** Reads of the contacts part's collections of the stand-in server's store, for the tests' checks. */
final class ContactsStore {

    private ContactsStore() {
    }

    /** The groupmembers record of the user in the group, or null. */
    static Map<String, Object> member(long groupid, long userid) {
        // Store.num compares the stored ids as numbers. If several records match, only the first
        // is returned.
        return Store.first("groupmembers", r -> Store.num(r.get("groupid")) == groupid && Store.num(r.get("userid")) == userid);
    }
}
