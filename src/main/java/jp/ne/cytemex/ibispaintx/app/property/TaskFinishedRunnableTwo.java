package jp.ne.cytemex.ibispaintx.app.property;

/**
 * Runs disableTouch on whichever thread this is posted to.
 */
class TaskFinishedRunnableTwo implements Runnable {

    final ArtPropertyActivity activity;
    TaskFinishedRunnableTwo(ArtPropertyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.disableTouch();
    }
}
