// Stand-in for Play In-App Review (not on these machines).
package com.google.android.play.core.review;

public final class ReviewInfo {
}
