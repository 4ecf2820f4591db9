package com.sample.breakpad_build;

public final class R {

    private R() {}

    public static final class string {
        // 应用名称
        public static int app_name = 2131624109;

        private string() {}
    }
}
