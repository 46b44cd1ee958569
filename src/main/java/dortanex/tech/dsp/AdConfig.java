/*
 * Immutable settings for one ad placement. Publisher and unit IDs may be null, while publisher
 * URL, cabinet name and platform are marked non-null, and all five are set only here.
 */
package dortanex.tech.dsp;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class AdConfig {

    @NonNull
    public final String platform;
    @NonNull
    public final String cabinetName;
    @NonNull
    public final String publisherUrl;

    @Nullable
    public final String unitID;


    @Nullable
    public final String publisherID;


    /**
     * The argument order is the reverse of the field order: publisherID first, platform last.
     */
    public AdConfig(
            @Nullable String publisherID,
            @Nullable String unitID,
            @NonNull String publisherUrl,
            @NonNull String cabinetName,
            @NonNull String platform
    ) {
        this.publisherID = publisherID;
        this.unitID = unitID;
        this.publisherUrl = publisherUrl;
        this.cabinetName = cabinetName;
        this.platform = platform;
    }
}
