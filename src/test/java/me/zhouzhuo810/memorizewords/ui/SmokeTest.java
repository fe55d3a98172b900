package me.zhouzhuo810.memorizewords.ui;

import android.content.Intent;
import org.junit.Test;
import me.zhouzhuo810.memorizewords.ui.act.*;
import me.zhouzhuo810.memorizewords.ui.fgm.*;

public class SmokeTest extends LearnCase {
    @Test public void home() { words(0, "apple", "pear"); words(2, "plum"); show(HomeFragment.class); }
    @Test public void study() { words(0, "apple", "pear"); show(StudyFragment.class); }
    @Test public void review() { words(2, "apple", "pear"); show(ReviewFragment.class); }
    @Test public void count() { words(2, "apple", "pear"); show(CountFragment.class); }
    @Test public void write() { words(0, "apple", "pear"); start(WordWriteActivity.class, new Intent().putExtra("memory_state", 0)); }
    @Test public void train() { words(0, "apple", "pear"); start(TrainActivity.class, new Intent()); }
    @Test public void listen() { words(0, "apple", "pear"); start(ListenWordActivity.class, new Intent()); }
    @Test public void card() { words(0, "apple", "pear"); start(CardReadActivity.class, new Intent()); }
    @Test public void calendar() { words(0, "apple", "pear"); start(CalendarActivity.class, new Intent()); }
    @Test public void plan() { words(0, "apple", "pear"); start(StudyPlanActivity.class, new Intent()); }
    @Test public void share() { words(0, "apple", "pear"); start(ShareGradeActivity.class, new Intent().putExtra("date","2026/12/16").putExtra("word_lib_pb","10.0")); }
    @Test public void details() { long id = words(0, "apple", "pear").get(0).id; start(WordDetailsActivity.class, new Intent().putExtra("word_id", id)); }
    @Test public void error() { start(ErrorWordActivity.class, new Intent().putExtra("title","x").putExtra("words", new java.util.ArrayList<>(words(0, "apple", "pear")))); }
}
