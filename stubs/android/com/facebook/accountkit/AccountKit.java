/*
 * Stand-in for AccountKit of Facebook Account Kit (com.facebook.accountkit).
 * Why a stand-in: Account Kit's sign-in service is gone, and the served SDK (4.39.0) needs the
 * pre-AndroidX support library and a play-services dependency that no registry here serves.
 * The signed-in account lives in this process only: AccountKitActivity signs it in through logIn(Account)
 * (a stand-in hook, not part of the real SDK), getCurrentAccount hands it out and logOut forgets it.
 * accountForToken (also a stand-in hook) answers a server that checks an access token, as the service did.
 * Callbacks are called at once, on the caller's thread.
 */
package com.facebook.accountkit;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class AccountKit {

    private static Account currentAccount;
    private static final Map<String, Account> ISSUED = new HashMap<>();

    private AccountKit() {
    }

    /** Gives the signed-in account to the callback, or an error when no account is signed in. */
    public static void getCurrentAccount(AccountKitCallback<Account> callback) {
        Account account;
        synchronized (AccountKit.class) {
            account = currentAccount;
        }
        if (account != null) {
            callback.onSuccess(account);
        } else {
            callback.onError(new AccountKitError("No account is signed in"));
        }
    }

    /** Signs the current account out. */
    public static synchronized void logOut() {
        currentAccount = null;
    }

    /**
     * Stand-in hook (not in the real SDK): signs the account in, as the service did after checking the
     * number or address, and returns a new access token for it.
     */
    public static synchronized AccessToken logIn(Account account) {
        currentAccount = account;
        AccessToken token = new AccessToken(UUID.randomUUID().toString(), account.getId());
        ISSUED.put(token.getToken(), account);
        return token;
    }

    /** Stand-in hook (not in the real SDK): the account the access token was issued to, or null for a token never issued. */
    public static synchronized Account accountForToken(String token) {
        return ISSUED.get(token);
    }
}
