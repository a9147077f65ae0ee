/*
 * Declares a public final class that has no members at all.
 */
package com.belsanor.backup.provider;

public final class ProviderConstants {
}
