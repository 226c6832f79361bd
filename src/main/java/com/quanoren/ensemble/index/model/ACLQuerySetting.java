package com.quanoren.ensemble.index.model;

import java.io.Serializable;

/**
 * ACLSetting defines object settings for Indexer and Query.
 * isPublic: true if the object is public in the ACL model.
 * denyAcl: true if the object has DENY ACL.
 * allowAcl: true if the object has ALLOW ACL.
 * enforceAcls: true if ACLs are to be enforced in queries.
 */
public class ACLQuerySetting implements Serializable
{
    private static final long serialVersionUID = 42L;
    private final boolean enforceAcls;
    private final boolean isPublic;
    private final boolean allowAcl;
    private final boolean denyAcl;

    private ACLQuerySetting(Builder builder) {
        this.enforceAcls = builder.enforceAcls;
        this.isPublic = builder.isPublic;
        this.allowAcl = builder.allowAcl;
        this.denyAcl = builder.denyAcl;
    }

    public boolean getEnforceAcls() { return enforceAcls; }
    public boolean getIsPublic() { return isPublic; }
    public boolean getAllowAcl() { return allowAcl; }
    public boolean getDenyAcl() { return denyAcl; }


    public static class Builder {
        private boolean enforceAcls;
        private boolean isPublic;
        private boolean allowAcl;
        private boolean denyAcl;

        public Builder() {
            this.enforceAcls = false;
            this.isPublic = false;
            this.allowAcl = false;
            this.denyAcl = false;
        }

        public Builder(ACLQuerySetting original) {
            this.enforceAcls = original.getEnforceAcls();
            this.isPublic = original.getIsPublic();
            this.allowAcl = original.getAllowAcl();
            this.denyAcl = original.getDenyAcl();
        }

        public Builder setEnforceAcls(boolean enforceAcls) {
            this.enforceAcls = enforceAcls;
            return this;
        }

        public Builder setIsPublic(boolean isPublic) {
            this.isPublic = isPublic;
            return this;
        }

        public Builder setAllowAcl(boolean allowAcl) {
            this.allowAcl = allowAcl;
            return this;
        }

        public Builder setDenyAcl(boolean denyAcl) {
            this.denyAcl = denyAcl;
            return this;
        }

        public ACLQuerySetting build() {
            return new ACLQuerySetting(this);
        }
    }

    public static Builder builder() {
        return new Builder();
    }

    public Builder copy() {
        return new Builder(this);
    }

}
