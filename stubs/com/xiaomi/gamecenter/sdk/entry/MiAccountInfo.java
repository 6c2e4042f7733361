// Stand-in for the Xiaomi game-center SDK's signed-in account; no account signs in here.
package com.xiaomi.gamecenter.sdk.entry;

public class MiAccountInfo {
}
