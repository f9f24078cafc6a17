package com.adsdk.core;

/**
 * Holds eleven values and passes f$0 to f$10 to AdEventReporter.b. The types match Lambda11, which
 * sends the same values to a.
 */
public final /* synthetic */ class AdEventReporter$$ExternalSyntheticLambda14 implements Runnable {
    public final /* synthetic */ String f$0;

    public final /* synthetic */ String f$1;

    public final /* synthetic */ String f$2;

    public final /* synthetic */ long f$3;

    public final /* synthetic */ String f$4;

    public final /* synthetic */ String f$5;

    public final /* synthetic */ String f$6;

    public final /* synthetic */ int f$7;

    public final /* synthetic */ String f$8;

    public final /* synthetic */ double f$9;

    public final /* synthetic */ long f$10;

    public /* synthetic */ AdEventReporter$$ExternalSyntheticLambda14(String str, String str2, String str3, long j, String str4, String str5, String str6, int i, String str7, double d, long j2) {
        this.f$0 = str;
        this.f$1 = str2;
        this.f$2 = str3;
        this.f$3 = j;
        this.f$4 = str4;
        this.f$5 = str5;
        this.f$6 = str6;
        this.f$7 = i;
        this.f$8 = str7;
        this.f$9 = d;
        this.f$10 = j2;
    }

    @Override
    public final void run() {
        // Argument order must match b's parameter list exactly.
        AdEventReporter.b(this.f$0, this.f$1, this.f$2, this.f$3, this.f$4, this.f$5, this.f$6, this.f$7, this.f$8, this.f$9, this.f$10);
    }
}
