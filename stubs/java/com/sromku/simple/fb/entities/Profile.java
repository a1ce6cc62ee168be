// Stand-in for simple-fb's Profile (com.sromku.simple.fb.entities), which no registry serves: the signed-in
// user's profile fields that were asked for.
package com.sromku.simple.fb.entities;

import java.util.LinkedHashSet;
import java.util.Set;

public class Profile {

    private final String id;
    private final String name;
    private final String email;
    private final String picture;

    public Profile(String id, String name, String email, String picture) {
        this.id = id;
        this.name = name;
        this.email = email;
        this.picture = picture;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getPicture() {
        return picture;
    }

    /** The profile fields a request asks for. */
    public static class Properties {
        public static final String ID = "id";
        public static final String NAME = "name";
        public static final String PICTURE = "picture";
        public static final String EMAIL = "email";

        private final Set<String> properties;

        private Properties(Set<String> properties) {
            this.properties = properties;
        }

        public boolean contains(String property) {
            return properties.contains(property);
        }

        public static class Builder {
            private final Set<String> properties = new LinkedHashSet<>();

            public Builder add(String property) {
                properties.add(property);
                return this;
            }

            public Properties build() {
                return new Properties(properties);
            }
        }
    }
}
