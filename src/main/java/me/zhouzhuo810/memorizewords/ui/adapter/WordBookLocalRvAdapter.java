/*
 * Shows local word books and folders in one draggable list. Each row switches between a folder
 * layout and a book layout by isDirectory. Batch mode hides the drag handle, shows a checkbox on
 * book rows only, and getChosenData later collects the checked books. Leaving batch mode clears
 * the batchChosen flags of the rows shown. startSearch and cancelSearch replace the shown list
 * with a name-filtered copy or with the full list the caller passes in, so the caller holds the
 * source list.
 */
package me.zhouzhuo810.memorizewords.ui.adapter;

import android.widget.TextView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

import me.zhouzhuo.zzhorizontalprogressbar.ZzHorizontalProgressBar;
import me.zhouzhuo810.magpiex.utils.StrUtil;
import me.zhouzhuo810.memorizewords.R;
import me.zhouzhuo810.memorizewords.data.db.table.BookTable;
import me.zhouzhuo810.memorizewords.utils.IconUtil;

@SuppressWarnings("unused")
public class WordBookLocalRvAdapter extends BaseItemDraggableAdapter<BookTable, BaseViewHolder> {

    /**
     * Changing this does not rebind by itself, so a new value shows on rows as they are next
     * bound.
     */
    private boolean dragEnable = true;
    private int themeColor;
    private boolean batchMode;

    public WordBookLocalRvAdapter() {
        super(R.layout.rv_item_word_local);
    }

    public void setDragEnable(boolean dragEnable) {
        this.dragEnable = dragEnable;
    }

    @Override
    protected void convert(BaseViewHolder holder, BookTable item) {
        // The checkbox state is written on every bind, whatever its visibility flag, so a recycled
        // row never keeps another book's check.
        holder.setGone(R.id.cl_dir, item.isDirectory)
                .setGone(R.id.cl_book, !item.isDirectory)
                .setGone(R.id.iv_drag, dragEnable && !batchMode)
                .setGone(R.id.cb_chosen, batchMode && !item.isDirectory)
                .setChecked(R.id.cb_chosen, item.batchChosen);
        holder.setText(R.id.tv_dir_name, item.name).setText(R.id.tv_book_count, String.valueOf(item.bookCount));
        // The title gets a suffix for the current book. The type label tests english before
        // markdown, so a book with both flags shows the English label.
        holder.setText(R.id.tv_title, item.name + (item.choose ? "(当前)" : ""))
                .setVisible(R.id.iv_choose, item.choose)
                .setGone(R.id.tv_custom, item.custom)
                .setGone(R.id.tv_language_type, item.custom)
                .setText(R.id.tv_language_type, item.english ? "英语" : (item.markdown ? "公式" : "其他"))
                .setText(R.id.tv_word_count, "词汇量：" + item.wordCount);
        TextView tvLanguageType = holder.getViewNonNull(R.id.tv_language_type);
        TextView tvCustom = holder.getViewNonNull(R.id.tv_custom);
        // Both tags are redrawn in the current theme colour on each bind; setThemeColor rebinds
        // every row so a new colour reaches views already on screen.
        IconUtil.updateBorderColor(tvLanguageType, 2, themeColor);
        tvLanguageType.setTextColor(themeColor);
        IconUtil.updateBorderColor(tvCustom, 2, themeColor);
        tvCustom.setTextColor(themeColor);

        ZzHorizontalProgressBar pbProgress = holder.getViewNonNull(R.id.pb_progress);
        // Rounds to the nearest percent, because adding 0.5 before the int cast, which truncates,
        // rounds up from .5. Example: 37 of 120 gives 30.83 + 0.5 = 31.33, shown as 31.
        int progressV = (int) (item.doneWordCount * 100f / item.allWordCount + 0.5f);
        pbProgress.setProgress(progressV);
        ZzHorizontalProgressBar pbProgressStudy = holder.getViewNonNull(R.id.pb_progress_study);
        int progressStudyV = (int) (item.studyWordCount * 100f / item.allWordCount + 0.5f);
        pbProgressStudy.setProgress(progressStudyV);
    }

    @Override
    public int[] getNestViewIds() {
        return new int[0];
    }

    public void setThemeColor(int themeColor) {
        this.themeColor = themeColor;
        notifyDataSetChanged();
    }

    /**
     * An empty key shows the whole list. Otherwise a book is kept when its name contains the key
     * as a case-sensitive substring, in source order. Example: key "ab" keeps "Vocab" but not "AB
     * list".
     */
    public void startSearch(List<BookTable> data, String key) {
        if (StrUtil.isEmpty(key)) {
            cancelSearch(data);
            return;
        }
        List<BookTable> info = new ArrayList<>();
        if (data != null) {
            for (BookTable m : data) {
                if (m.name.contains(key)) {
                    info.add(m);
                }
            }
        }
        setList(info);
    }

    public void cancelSearch(List<BookTable> data) {
        setList(data);
    }

    /**
     * Leaving batch mode clears the flags so the next batch starts with nothing checked. It walks
     * getData(), the list currently shown. Every row is rebound in both cases because the checkbox
     * and drag handle visibility depend on this flag.
     */
    public void setBatchMode(boolean batchMode) {
        this.batchMode = batchMode;
        if (!batchMode) {
            for (BookTable data : getData()) {
                data.batchChosen = false;
            }
        }
        notifyDataSetChanged();
    }

    public boolean isBatchMode() {
        return batchMode;
    }

    /**
     * Folders are skipped even when flagged, and only rows in the currently shown list are
     * examined.
     */
    public List<BookTable> getChosenData() {
        List<BookTable> list = new ArrayList<>();
        for (BookTable data : getData()) {
            if (!data.isDirectory && data.batchChosen) {
                list.add(data);
            }
        }
        return list;
    }
}
