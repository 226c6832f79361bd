/*
 * Immutable LDAP account identified by uniqueId, built only through its Builder. Equality,
 * hashing, ordering and the string form all use uniqueId alone, so the other fields do not affect
 * identity. getFullyQualifiedName joins name and domain when a domain is set.
 */
package com.quanoren.ensemble.security.identity.ldap;

import lombok.Getter;

@Getter
public class LdapAccount {

    private final String uniqueId;
    private final String name;
    private final String domain;
    private final String distinguishedName;

    /**
     * Only the Builder reaches this constructor, and nothing is validated, so unset fields stay
     * null.
     */
    private LdapAccount(Builder builder) {
        this.uniqueId = builder.uniqueId;
        this.name = builder.name;
        this.distinguishedName = builder.distinguishedName;
        this.domain = builder.domain;
    }

    /**
     * With name "jdoe" and domain "corp" the result is "jdoe@corp"; with a null domain it is just
     * "jdoe".
     */
    public String getFullyQualifiedName() {
        if(domain != null) {
            return name + "@" + domain;
        } else {
            return name;
        }
    }

    /**
     * A plain method; the class does not implement Comparable. It orders by uniqueId and throws
     * NullPointerException if either id is null.
     */
    public int compareTo(LdapAccount objectToCompare) {
        return this.getUniqueId().compareTo(objectToCompare.getUniqueId());
    }

    /**
     * Two accounts with the same uniqueId but different names or domains are equal, matching
     * hashCode below.
     */
    @Override
    public boolean equals(Object obj) {
        if(obj instanceof LdapAccount &&
                this.compareTo((LdapAccount) obj) == 0) {

            return true;
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Hashes uniqueId alone, keeping it consistent with equals; a null uniqueId throws here.
        return this.getUniqueId().hashCode();
    }

    @Override
    public String toString() {
        // Returns the uniqueId string itself.
        return this.getUniqueId().toString();
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private String uniqueId;
        private String name;
        private String distinguishedName;
        private String domain;

        public Builder setUniqueId(String uniqueId) {
            this.uniqueId = uniqueId;
            return this;
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setDistinguishedName(String distinguishedName) {
            this.distinguishedName = distinguishedName;
            return this;
        }

        public Builder setDomain(String domain) {
            this.domain = domain;
            return this;
        }

        public LdapAccount build() {
            return new LdapAccount(this);
        }
    }
}
