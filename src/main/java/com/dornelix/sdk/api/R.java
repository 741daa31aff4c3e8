package com.dornelix.sdk.api;

public final class R {
}
