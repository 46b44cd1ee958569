package dortanex.tech.dsp;

import androidx.annotation.NonNull;

/**
 * Each event names its request by id. Failures carry a Throwable rather than an AdException.
 */
public interface AnalyticReporter {

    //при попытке отправить запрос на погрузку
    void onTrackLoadStart(@NonNull String requestId);

    //при событии погрузки без ошибок
    void onTrackAdLoaded(@NonNull String requestId);

    //при событии погрузки с ошибками
    void onTrackAdLoadFailed(
            @NonNull String requestId,
            @NonNull Throwable error
    );

    //при попытке показа
    void onTrackAdShown(@NonNull String requestId);

    //при событии показа с ошибками
    void onTrackAdShowFailed(
                              @NonNull String requestId,
                              @NonNull Throwable error
    );

    //при клике на рекламный блок
    void onTrackAdClicked(@NonNull String requestId);
}
