package com.adsdk.core;

/**
 * Holds eleven values for AdEventReporter.a. Unlike Lambda11, f$8 is a long and f$9 a String, so a
 * different overload of a is chosen.
 */
public final /* synthetic */ class AdEventReporter$$ExternalSyntheticLambda17 implements Runnable {
    public final /* synthetic */ String f$0;

    public final /* synthetic */ String f$1;

    public final /* synthetic */ String f$2;

    public final /* synthetic */ long f$3;

    public final /* synthetic */ String f$4;

    public final /* synthetic */ String f$5;

    public final /* synthetic */ String f$6;

    public final /* synthetic */ int f$7;

    public final /* synthetic */ long f$8;

    public final /* synthetic */ String f$9;

    public final /* synthetic */ double f$10;

    public /* synthetic */ AdEventReporter$$ExternalSyntheticLambda17(String str, String str2, String str3, long j, String str4, String str5, String str6, int i, long j2, String str7, double d) {
        this.f$0 = str;
        this.f$1 = str2;
        this.f$2 = str3;
        this.f$3 = j;
        this.f$4 = str4;
        this.f$5 = str5;
        this.f$6 = str6;
        this.f$7 = i;
        this.f$8 = j2;
        this.f$9 = str7;
        this.f$10 = d;
    }

    @Override
    public final void run() {
        // Only the types separate this call from Lambda11's call.
        AdEventReporter.a(this.f$0, this.f$1, this.f$2, this.f$3, this.f$4, this.f$5, this.f$6, this.f$7, this.f$8, this.f$9, this.f$10);
    }
}
