package me.zhouzhuo810.memorizewords.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;

import appserver.AppServer;
import me.zhouzhuo810.memorizewords.R;
import me.zhouzhuo810.memorizewords.data.db.StoreCase;
import me.zhouzhuo810.memorizewords.data.db.dao.BookDao;
import me.zhouzhuo810.memorizewords.data.db.dao.WordDao;
import me.zhouzhuo810.memorizewords.data.db.table.WordTable;
import me.zhouzhuo810.memorizewords.ui.act.MyBaseActivity;
import me.zhouzhuo810.memorizewords.ui.fgm.MyBaseFragment;

/**
 * Learning screens past MainActivity's check: a book of words, fragments in a plain host, screens started alone.
 */
public abstract class LearnCase extends StoreCase {

    public static class Host extends MyBaseActivity {
        @Override
        public int getLayoutId() {
            return R.layout.activity_main;
        }

        @Override
        public void initView(Bundle savedInstanceState) {
        }

        @Override
        public void initData() {
        }

        @Override
        public void initEvent() {
        }

        @Override
        public boolean shouldSupportMultiLanguage() {
            return false;
        }
    }

    protected long book;

    @BeforeClass
    public static void startServer() throws Exception {
        AppServer.shared();
    }

    /** A current book holding the given words, all in the given memory state. */
    protected List<WordTable> words(int memoryState, String... spellings) {
        if (book == 0) {
            book = BookDao.addCustomBook("书", 0, true, false);
        }
        List<WordTable> list = new ArrayList<>();
        for (String s : spellings) {
            list.add(word(book, s, memoryState));
        }
        WordDao.putAll(list);
        return list;
    }

    protected static void idle() {
        for (int i = 0; i < 20; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException ignored) {
            }
        }
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    protected <F extends MyBaseFragment> F show(Class<F> cls) {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        host.addOrShowFragment(R.id.fgm_container, cls, null);
        idle();
        return cls.cast(host.getSupportFragmentManager().findFragmentByTag(cls.getName()));
    }

    protected <A extends Activity> A start(Class<A> cls, Intent intent) {
        A act = Robolectric.buildActivity(cls, intent.setClass(app, cls)).setup().get();
        idle();
        return act;
    }
}
