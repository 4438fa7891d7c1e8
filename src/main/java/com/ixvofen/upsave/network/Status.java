/*
 * The three states a Resource reports: finished, failed or still loading.
 */
package com.ixvofen.upsave.network;

public enum Status {SUCCESS, ERROR, LOADING}
