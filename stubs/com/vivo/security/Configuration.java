package com.vivo.security;

import android.content.Context;

/**
 * Stand-in for the phone maker's security SDK configuration: holds the application context the
 * SDK was set up with. Built by {@code new Configuration.Builder(context).build()}.
 */
public class Configuration {
    private final Context context;

    private Configuration(Builder builder) {
        this.context = builder.context;
    }

    public Context getContext() {
        return context;
    }

    public static class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context == null ? null : context.getApplicationContext();
        }

        public Configuration build() {
            return new Configuration(this);
        }
    }
}
