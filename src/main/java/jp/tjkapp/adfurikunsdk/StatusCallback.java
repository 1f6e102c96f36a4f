/*
 * Records the status request's outcome in the retrier's shared maps, treating both 200 and 400 as
 * success and anything else as failure. It then marks the request as no longer loading.
 */
package jp.tjkapp.adfurikunsdk;

class StatusCallback implements LoadResultCallback{
    final AdLoadRetrier owner;

    StatusCallback(AdLoadRetrier retrier) {
        owner = retrier;
    }

    @Override
    public void onLoadResult(Integer result_code) {
        if(result_code == 200) {
            owner.resultMap.put(owner.statusKey, true);
        } else if(result_code == 400){
            owner.resultMap.put(owner.statusKey, true);
        } else {
            owner.resultMap.put(owner.statusKey, false);
        }
        owner.loadingMap.put(owner.statusKey, false);
    }
}
