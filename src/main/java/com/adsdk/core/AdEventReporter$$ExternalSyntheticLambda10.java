package com.adsdk.core;

/**
 * Holds twelve values; run passes them to AdEventReporter.a in numeric order f$0 to f$11.
 */
public final /* synthetic */ class AdEventReporter$$ExternalSyntheticLambda10 implements Runnable {
    public final /* synthetic */ String f$0;
    public final /* synthetic */ String f$1;
    /**
     * f$10 and f$11 are declared before f$2, but declaration order has no effect; only the order
     * in run counts.
     */
    public final /* synthetic */ String f$10;
    public final /* synthetic */ double f$11;
    public final /* synthetic */ String f$2;
    public final /* synthetic */ long f$3;
    public final /* synthetic */ long f$4;
    public final /* synthetic */ String f$5;
    public final /* synthetic */ String f$6;
    public final /* synthetic */ String f$7;
    public final /* synthetic */ int f$8;
    public final /* synthetic */ long f$9;

    public /* synthetic */ AdEventReporter$$ExternalSyntheticLambda10(String str, String str2, String str3, long j, long j2, String str4, String str5, String str6, int i, long j3, String str7, double d) {
        this.f$0 = str;
        this.f$1 = str2;
        this.f$2 = str3;
        this.f$3 = j;
        this.f$4 = j2;
        this.f$5 = str4;
        this.f$6 = str5;
        this.f$7 = str6;
        this.f$8 = i;
        this.f$9 = j3;
        this.f$10 = str7;
        this.f$11 = d;
    }

    @Override
    public final void run() {
        AdEventReporter.a(this.f$0, this.f$1, this.f$2, this.f$3, this.f$4, this.f$5, this.f$6, this.f$7, this.f$8, this.f$9, this.f$10, this.f$11);
    }
}
