/*
 * OK handler of a multi-choice dialog: collects the ticked file paths in list order and passes
 * them to ImportPaintVectorFileTask for the owning ArtListActivity.
 */
package jp.ne.cytemex.ibispaintx.app.artlist;

import android.content.DialogInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * 複数選択確認表示でOKをタップした際の処理
 */
class MultiSelectConfirmListener implements DialogInterface.OnClickListener {
    final ArtListActivity owner;
    final List items;
    /**
     * Parallel to items: checked[i] tells whether items.get(i) was ticked, so it needs at least
     * items.size() entries.
     */
    final boolean[] checked;

    MultiSelectConfirmListener(ArtListActivity owner, List items, boolean[] checked) {
        this.owner = owner;
        this.items = items;
        this.checked = checked;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // 選択したファイルのパスのリストを取得
        final int itemCount = items.size();
        List<String> pathList = new ArrayList<String>(itemCount);
        for (int i = 0; i < itemCount; ++i) {
            if (checked[i]) {
                // Each entry is cast to String, so items must hold path strings.
                pathList.add((String) items.get(i));
            }
        }

        // インポート処理を実行
        ImportPaintVectorFileTask task = new ImportPaintVectorFileTask(owner);
        // Runs the import on the ticked paths. With none ticked, an empty array is passed.
        task.execute(pathList.toArray(new String[0]));
    }
}
