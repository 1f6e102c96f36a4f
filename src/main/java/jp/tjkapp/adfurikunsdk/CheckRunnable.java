/*
 * When run, calls the owning retrier's check method, so it can be posted or scheduled.
 */
package jp.tjkapp.adfurikunsdk;

class CheckRunnable implements Runnable {
    final AdLoadRetrier owner;

    CheckRunnable(AdLoadRetrier retrier) {
        owner = retrier;
    }

    @Override
    public void run() {
        owner.check();
    }

}
