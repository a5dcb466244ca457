/*
 * Integer resource IDs for two XML resources; the private constructor prevents instantiation.
 */
package com.melvoza;

public final class R$xml {
    public static int file_paths = 2131951616;
    public static int network_security_config = 2131951617;

    private R$xml() {
    }
}
