package org.taldador.instagram;

public final class R {
    private R() {
    }

    public static final class layout {
        public static final int auth_web = 2131558472;

        private layout() {
        }
    }

    public static final class id {
        public static final int login = 2131362356;
        public static final int title = 2131362702;

        private id() {
        }
    }
}
