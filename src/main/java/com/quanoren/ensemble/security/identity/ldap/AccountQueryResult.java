/*
 * Holds one LDAP account query result: the matched accounts, a total count, a cookie string and a
 * completion flag. Instances come from the nested Builder, either fresh through builder() or
 * seeded from an existing result through builder(result), then finished with build(). Values pass
 * by reference at every step, so a result, its builder and any copy share the same accounts list
 * object.
 */
package com.quanoren.ensemble.security.identity.ldap;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.NoArgsConstructor;

import java.util.List;

@Getter
public class AccountQueryResult {
    private final List<LdapAccount> accounts;
    private final int total;
    private final String cookie;
    /**
     * Not final, but nothing in this class reassigns it after construction, and Lombok makes its
     * getter isComplete.
     */
    private boolean complete;

    /**
     * Public, but the builder's no-arg constructor is private, so outside code obtains a Builder
     * through builder() or builder(result); fields left unset arrive as null, 0 or false.
     */
    public AccountQueryResult(AccountQueryResult.Builder builder) {
        this.accounts = builder.accounts;
        this.total = builder.total;
        this.cookie = builder.cookie;
        this.complete = builder.complete;
    }

    @Override
    public String toString() {
        // Printing the accounts list calls each LdapAccount's toString, which shows only its
        // uniqueId.
        return getClass().getName() + "(accounts=" + getAccounts() + ", total=" + getTotal() + ", cookie=" + getCookie()
                + ", complete=" + isComplete() + ")";
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Copies all four fields into a new builder, so setters can change some values while the rest
     * carry over; the accounts list is shared, not duplicated.
     */
    public static Builder builder(AccountQueryResult group) { return new Builder(group); }

    /**
     * Private no-arg constructor forces callers through the static builder() factory.
     */
    @NoArgsConstructor(access = AccessLevel.PRIVATE)
    public static class Builder {
        private List<LdapAccount> accounts;
        private int total;
        private String cookie;
        private boolean complete;

        private Builder(AccountQueryResult accountQueryResult) {
            this.accounts = accountQueryResult.accounts;
            this.total = accountQueryResult.total;
            this.cookie = accountQueryResult.cookie;
            this.complete = accountQueryResult.complete;
        }

        public Builder setAccounts(List<LdapAccount> accounts) {
            this.accounts = accounts;
            return this;
        }

        public Builder setTotal(int total) {
            this.total = total;
            return this;
        }

        public Builder setCookie(String cookie) { this.cookie = cookie; return this; }

        public Builder setComplete(boolean complete) {
            this.complete = complete;
            return this;
        }

        public AccountQueryResult build() {
            return new AccountQueryResult(this);
        }
    }
}
