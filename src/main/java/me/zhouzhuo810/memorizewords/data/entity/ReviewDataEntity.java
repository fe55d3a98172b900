/*
 * Builds the per-word questions of a review session. createData asks WordDao for the words to
 * review and turns each into one entity through createOne. createOne picks a random question type
 * from the modes enabled in the comma-separated setting under sp_key_of_review_mode (default "1"),
 * a random correct-answer slot, the prompt text and, for the choice types, four options from
 * WordDao. updateOne rerolls the type, slot, prompt and options of an existing entity and clears
 * its answer state while keeping the same word; updateData applies it to a whole list.
 */
package me.zhouzhuo810.memorizewords.data.entity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.zhouzhuo810.magpiex.utils.NumberUtil;
import me.zhouzhuo810.magpiex.utils.RandomUtil;
import me.zhouzhuo810.magpiex.utils.SpUtil;
import me.zhouzhuo810.memorizewords.data.db.dao.WordDao;
import me.zhouzhuo810.memorizewords.data.db.table.WordTable;

public class ReviewDataEntity {

    /**
     * Question type codes: the numbers stored in the mode setting are read as these values, and
     * both switches choose the prompt and the options by them.
     */
    public static final int REVIEW_TYPE_SEE_EN_THINK_CH = 0;
    public static final int REVIEW_TYPE_SEE_EN_CHOOSE_CH = 1;
    public static final int REVIEW_TYPE_SEE_CH_CHOOSE_EN = 2;
    public static final int REVIEW_TYPE_SEE_CH_WRITE_EN = 3;
    public static final int REVIEW_TYPE_LISTEN_VOICE_CHOOSE_CH = 4;
    public static final int REVIEW_TYPE_LISTEN_VOICE_WRITE_EN = 5;

    public long wordId;

    /**
     * 本条数据是否复习
     */
    public boolean hasStudy;

    public WordTable wordTable;

    public int reviewType;

    public String word;

    public String name;

    /**
     * 当 reviewType等于1、2或4时，此字段有意义。
     * 0，1，2，3 分别表示ABCD
     */
    public int rightIndex;

    public List<ChoseEntity> choices;

    /**
     * Starts at -1, and updateOne sets it back to -1 whenever the question is rerolled.
     */
    public int choiceIndex = -1;

    public static List<ReviewDataEntity> createData() {
        List<ReviewDataEntity> data = new ArrayList<>();
        List<WordTable> words = WordDao.getReviewWord();
        for (WordTable word : words) {
            ReviewDataEntity entity = createOne(word);
            data.add(entity);
        }
        return data;
    }

    public static void updateData(List<ReviewDataEntity> data) {
        for (ReviewDataEntity e : data) {
            updateOne(e);
        }
    }

    /**
     * Returns at once for null. wordId and word are left untouched, so the entity goes on asking
     * about the same word with a new question.
     */
    public static void updateOne(ReviewDataEntity entity) {
        if (entity == null) {
            return;
        }
        WordTable word = entity.wordTable;
        String idsStr = SpUtil.getString("sp_key_of_review_mode", "1");
        // A setting of "0,2,5" splits into three entries, and a random index into this list
        // selects the one that becomes the new type.
        List<String> allEnableModes = new ArrayList<>(Arrays.asList(idsStr.split(",")));
        entity.hasStudy = false;
        entity.choiceIndex = -1;
        // 确定类型
        entity.reviewType = NumberUtil.toInteger(allEnableModes.get(RandomUtil.getRandomIntFromTo(0, allEnableModes.size())));

        // 设定正确答案索引
        entity.rightIndex = RandomUtil.getRandomIntFromTo(0, 4);

        // rightIndex is already set before the switch, so the WordDao calls below can read it from
        // the entity they receive. A type outside 0 to 5 matches no case, which leaves choices
        // empty and name as it was.
        List<ChoseEntity> choices = new ArrayList<>();


        // 确定问题
        switch (entity.reviewType) {
            case REVIEW_TYPE_SEE_CH_CHOOSE_EN:
                // 问题是词义 选项是单词
                entity.name = word.trans;
                choices.addAll(WordDao.randomWord(4, entity));
                break;
            case REVIEW_TYPE_SEE_CH_WRITE_EN:
                // 问题是词义 拼写选项是单词
                entity.name = word.trans;
                break;
            case REVIEW_TYPE_SEE_EN_CHOOSE_CH:
                // 问题是单词 选项是词义
                entity.name = word.word;
                choices.addAll(WordDao.randomTrans(4, entity));
                break;
            case REVIEW_TYPE_SEE_EN_THINK_CH:
                // 问题是单词 思考词义
                entity.name = word.word;
                break;
            case REVIEW_TYPE_LISTEN_VOICE_CHOOSE_CH:
                // 问题是听声音 选项是词义
                entity.name = "";
                // Both listening types set name to an empty string, so their prompt carries no
                // text.
                choices.addAll(WordDao.randomTrans(4, entity));
                break;
            case REVIEW_TYPE_LISTEN_VOICE_WRITE_EN:
                // 问题是听声音 拼写选项是单词
                entity.name = "";
                break;
        }

        entity.choices = choices;
    }

    public static ReviewDataEntity createOne(WordTable word) {
        ReviewDataEntity entity = new ReviewDataEntity();
        entity.wordId = word.id;
        entity.wordTable = word;
        // Uses the same mode lookup as updateOne. A new entity starts with hasStudy false and
        // choiceIndex -1 from its field defaults.
        String idsStr = SpUtil.getString("sp_key_of_review_mode", "1");
        List<String> allEnableModes = new ArrayList<>(Arrays.asList(idsStr.split(",")));
        // 确定类型
        entity.reviewType = NumberUtil.toInteger(allEnableModes.get(RandomUtil.getRandomIntFromTo(0, allEnableModes.size())));

        // 设定正确答案索引
        entity.rightIndex = RandomUtil.getRandomIntFromTo(0, 4);


        entity.word = word.word;

        // For a type outside 0 to 5 no case matches, so name stays null and this list stays empty.
        List<ChoseEntity> choices = new ArrayList<>();


        // 确定问题
        switch (entity.reviewType) {
            case REVIEW_TYPE_SEE_CH_CHOOSE_EN:
                // 问题是词义 选项是单词
                entity.name = word.trans;
                choices.addAll(WordDao.randomWord(4, entity));
                break;
            case REVIEW_TYPE_SEE_CH_WRITE_EN:
                // 问题是词义 拼写选项是单词
                entity.name = word.trans;
                break;
            case REVIEW_TYPE_SEE_EN_CHOOSE_CH:
                // 问题是单词 选项是词义
                entity.name = word.word;
                choices.addAll(WordDao.randomTrans(4, entity));
                break;
            case REVIEW_TYPE_SEE_EN_THINK_CH:
                // 问题是单词 思考词义
                entity.name = word.word;
                break;
            case REVIEW_TYPE_LISTEN_VOICE_CHOOSE_CH:
                // 问题是听声音 选项是词义
                entity.name = "";
                choices.addAll(WordDao.randomTrans(4, entity));
                break;
            case REVIEW_TYPE_LISTEN_VOICE_WRITE_EN:
                // 问题是听声音 拼写选项是单词
                entity.name = "";
                break;
        }

        // Only the three choice types fill the list; every other type gets an empty list, never
        // null.
        entity.choices = choices;
        return entity;
    }

}
