// Stand-in for simple-fb's SimpleFacebookConfiguration (com.sromku.simple.fb), which no registry serves:
// the app id and the permissions a login asks for.
package com.sromku.simple.fb;

import com.facebook.login.DefaultAudience;

import java.util.Arrays;
import java.util.List;

public class SimpleFacebookConfiguration {

    private final String appId;
    private final String namespace;
    private final List<Permission> permissions;
    private final boolean askForAllPermissionsAtOnce;
    private final DefaultAudience defaultAudience;

    private SimpleFacebookConfiguration(Builder builder) {
        appId = builder.appId;
        namespace = builder.namespace;
        permissions = builder.permissions;
        askForAllPermissionsAtOnce = builder.askForAllPermissionsAtOnce;
        defaultAudience = builder.defaultAudience;
    }

    List<Permission> getPermissions() {
        return permissions;
    }

    public static class Builder {
        private String appId;
        private String namespace;
        private List<Permission> permissions = Arrays.asList(new Permission[0]);
        private boolean askForAllPermissionsAtOnce;
        private DefaultAudience defaultAudience = DefaultAudience.FRIENDS;

        public Builder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder setNamespace(String namespace) {
            this.namespace = namespace;
            return this;
        }

        public Builder setPermissions(Permission[] permissions) {
            this.permissions = Arrays.asList(permissions);
            return this;
        }

        public Builder setAskForAllPermissionsAtOnce(boolean askForAllPermissionsAtOnce) {
            this.askForAllPermissionsAtOnce = askForAllPermissionsAtOnce;
            return this;
        }

        public Builder setDefaultAudience(DefaultAudience defaultAudience) {
            this.defaultAudience = defaultAudience;
            return this;
        }

        public SimpleFacebookConfiguration build() {
            return new SimpleFacebookConfiguration(this);
        }
    }
}
