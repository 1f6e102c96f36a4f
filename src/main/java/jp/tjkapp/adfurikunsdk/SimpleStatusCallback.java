/*
 * Records the simple status request's outcome in the retrier's shared maps. Only 200 counts as
 * success, and any result marks loading as finished.
 */
package jp.tjkapp.adfurikunsdk;

class SimpleStatusCallback implements LoadResultListener{
    final AdLoadRetrier owner;

    SimpleStatusCallback(AdLoadRetrier retrier) {
        owner = retrier;
    }

    @Override
    public void onResult(Integer result_code) {
        if(result_code == 200) {
            owner.resultMap.put(owner.simpleStatusKey, true);
        } else {
            owner.resultMap.put(owner.simpleStatusKey, false);
        }
        owner.loadingMap.put(owner.simpleStatusKey, false);
    }

}
