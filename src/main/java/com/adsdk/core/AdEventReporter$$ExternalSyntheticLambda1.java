package com.adsdk.core;

/**
 * Runnable fixing thirteen values at construction; run passes f$0 to f$12, in that order, to
 * AdEventReporter.a. The field order must follow the parameter types, since the types pick the
 * overload.
 */
public final /* synthetic */ class AdEventReporter$$ExternalSyntheticLambda1 implements Runnable {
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

    public final /* synthetic */ long f$11;

    public final /* synthetic */ long f$12;

    public /* synthetic */ AdEventReporter$$ExternalSyntheticLambda1(String str, String str2, String str3, long j, String str4, String str5, String str6, int i, long j2, String str7, double d, long j3, long j4) {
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
        this.f$11 = j3;
        this.f$12 = j4;
    }

    @Override
    public final void run() {
        // Thirteen arguments; the trailing double, long, long differ from the twelve-value tasks.
        AdEventReporter.a(this.f$0, this.f$1, this.f$2, this.f$3, this.f$4, this.f$5, this.f$6, this.f$7, this.f$8, this.f$9, this.f$10, this.f$11, this.f$12);
    }
}
