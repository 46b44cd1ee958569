/*
 * Holds five nullable values fixed at construction; four are public final fields and the network
 * name is read through getNetworkName.
 */
package dortanex.tech;

import androidx.annotation.Nullable;

/**
 * What a network reports with a loaded, shown or clicked ad.
 */
public class MediationInfo {
    @Nullable
    public final String adUnitId;
    /**
     * Boxed, so a missing revenue can be null rather than 0.
     */
    @Nullable
    public final Double revenue;
    @Nullable
    public final String currency;
    @Nullable
    public final String precision;
    @Nullable
    private final String networkName;

    /**
     * Takes the values in field order; none of them is checked.
     */
    public MediationInfo(@Nullable String adUnitId, @Nullable Double revenue, @Nullable String currency,
                         @Nullable String precision, @Nullable String networkName) {
        this.adUnitId = adUnitId;
        this.revenue = revenue;
        this.currency = currency;
        this.precision = precision;
        this.networkName = networkName;
    }

    @Nullable
    public String getNetworkName() {
        return networkName;
    }
}
