/*
 * Immutable value that holds a promotion's display name, image URL and app package, and checks
 * each one for null at construction. Equality and hashing use all three fields, so items with
 * identical fields count as the same in sets, maps and list comparisons.
 */
package app.ui;

import kotlin.jvm.internal.Intrinsics;

public final class PromotionItem {
    public final String name;
    public final String imageUrl;
    public final String appPackage;

    public PromotionItem(String name, String imageUrl, String appPackage) {
        super();

        Intrinsics.checkNotNullParameter(name, "name");
        this.name = name;

        Intrinsics.checkNotNullParameter(imageUrl, "imageUrl");
        this.imageUrl = imageUrl;

        Intrinsics.checkNotNullParameter(appPackage, "appPackage");
        this.appPackage = appPackage;
    }

    public int hashCode() {
        // Combines the three field hashes with the multiplier 31, so field order matters: swapping
        // the name and imageUrl values generally gives a different hash.
        return 31 * (31 * name.hashCode() + imageUrl.hashCode()) + appPackage.hashCode();
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else {
            if (!(other instanceof PromotionItem)) {
                return false;
            } else {
                PromotionItem it = (PromotionItem) other;
                // Fields are compared in declaration order, and the first mismatch returns false.
                if (!Intrinsics.areEqual(name, it.name)) {
                    return false;
                } else {
                    if (!Intrinsics.areEqual(imageUrl, it.imageUrl)) {
                        return false;
                    } else {
                        if (!Intrinsics.areEqual(appPackage, it.appPackage)) {
                            return false;
                        } else {
                            return true;
                        }
                    }
                }
            }
        }
    }

    public String toString() {
        return "PromotionItem(name=" + name + ", imageUrl=" + imageUrl + ", appPackage=" + appPackage + ')';
    }
}
