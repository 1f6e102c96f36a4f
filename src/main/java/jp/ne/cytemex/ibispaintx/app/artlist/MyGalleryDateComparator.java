/*
 * Orders art entries by start date, newest first, for the gallery listing. A non-null entry comes
 * before null, and an entry with a start date comes before one without. Otherwise the later date
 * sorts earlier. compare hands straight to compareDates, and the stored activity is never read
 * here.
 */
package jp.ne.cytemex.ibispaintx.app.artlist;

import java.util.Comparator;
import java.util.Date;

import jp.ne.cytemex.ibispaintx.app.configuration.ArtInformation;

class MyGalleryDateComparator implements Comparator<ArtInformation> {
    final MyGalleryActivity activity;

    MyGalleryDateComparator(MyGalleryActivity a) {
        activity = a;
    }

    @Override
    public int compare(ArtInformation art1, ArtInformation art2) {
        return compareDates(art1, art2);
    }

    public int compareDates(ArtInformation art1, ArtInformation art2) {
        int result = 0;
        // Two null entries, or two entries with no start date, leave result at 0, so they compare
        // equal.
        if (art1 != null || art2 != null) {
            if (art1 != null && art2 == null) {
                result = -1;
            } else if (art1 == null && art2 != null) {
                result = 1;
            } else {
                Date date1 = art1.getStartDate();
                Date date2 = art2.getStartDate();
                if (date1 != null || date2 != null) {
                    if (date1 != null && date2 == null) {
                        result = -1;
                    } else if (date1 == null && date2 != null) {
                        result = 1;
                    } else {
                        // With date1 at 5000 ms and date2 at 8000 ms, diff is -3000 and the result
                        // is 1, so the older art moves after the newer one.
                        long diff = date1.getTime() - date2.getTime();
                        if (diff > 0) {
                            result = -1;
                        } else if (diff < 0) {
                            result = 1;
                        }
                        else
                            result = 0;
                    }
                }
            }
        }
        return result;
    }
}
