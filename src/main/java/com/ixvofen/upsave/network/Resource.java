/*
 * Immutable result wrapper pairing a Status with optional data and an optional message; the
 * factories fix the status, and equality covers all three fields.
 */
package com.ixvofen.upsave.network;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import static com.ixvofen.upsave.network.Status.ERROR;
import static com.ixvofen.upsave.network.Status.LOADING;
import static com.ixvofen.upsave.network.Status.SUCCESS;

public class Resource<T> {

        @NonNull
        public final Status status;

        @Nullable public final T data;

        @Nullable public final String message;

        public Resource(@NonNull Status status, @Nullable T data, @Nullable String message) {
            this.status = status;
            this.data = data;
            this.message = message;
        }

        public static <T> Resource<T> success(@Nullable T data) {
            return new Resource<>(SUCCESS, data, null);
        }

        /**
         * Error keeps the data passed in alongside the message, as NetworkBoundResource does with
         * its cached value.
         */
        public static <T> Resource<T> error(String msg, @Nullable T data) {
            return new Resource<>(ERROR, data, msg);
        }

        /**
         * Loading may already carry data; NetworkBoundResource sends loading(null) and then
         * loading with the cached value.
         */
        public static <T> Resource<T> loading(@Nullable T data) {
            return new Resource<>(LOADING, data, null);
        }

        /**
         * Requires the exact same class and status, then compares message and data with null-aware
         * equals, so data equality depends on T.equals.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            Resource<?> resource = (Resource<?>) o;
            if (status != resource.status) return false;
            if (message != null ? !message.equals(resource.message) : resource.message != null)
                return false;
            return data != null ? data.equals(resource.data) : resource.data == null;
        }

        @Override
        public int hashCode() {
            // Combines status, message and data with multiplier 31, nulls adding 0; with both null
            // the hash is 961 times the status hash, matching equals.
            int result = status.hashCode();
            result = 31 * result + (message != null ? message.hashCode() : 0);
            result = 31 * result + (data != null ? data.hashCode() : 0);
            return result;
        }

        @Override
        public String toString() {
            return "Resource{" +
                    "status=" + status +
                    ", message='" + message + '\'' +
                    ", data=" + data +
                    '}';
        }


}
