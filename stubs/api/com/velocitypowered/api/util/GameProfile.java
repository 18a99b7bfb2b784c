// Stand-in for Velocity's GameProfile (Velocity API): only its Property, a signed profile property such as "textures".
package com.velocitypowered.api.util;

public final class GameProfile {
    private GameProfile() {
    }

    public static final class Property {
        private final String name;
        private final String value;

        public Property(String name, String value) {
            this.name = name;
            this.value = value;
        }

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }
    }
}
