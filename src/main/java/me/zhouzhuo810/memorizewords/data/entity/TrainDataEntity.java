/*
 * Builds the per-word questions of a practice session. createData passes its type argument to
 * WordDao.getTrainWord and turns each returned word into an entity through createOne. createOne
 * picks a random question type from the modes enabled in the comma-separated setting under
 * sp_key_of_train_mode (default "1"), a random correct-answer slot, the prompt and, for the choice
 * types, four options from WordDao. updateOne redraws the type, slot, prompt and options of an
 * existing entity and clears hasTrain and choiceIndex, keeping the word. updateData does this for
 * a whole list.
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

/**
 * 练习
 * 有六种题型 1.看英文想中文的意思 2.看中文选择英文意思 3.看中文写英文 4.听发音写英文 5.听发音选中文的意思 6.看英文选中文意思
 */
public class TrainDataEntity {

    /**
     * Type codes matching the numbers kept in the mode setting; the switches select the prompt and
     * the options by them.
     */
    public static final int TRAIN_TYPE_SEE_EN_THINK_CH = 0;
    public static final int TRAIN_TYPE_SEE_EN_CHOOSE_CH = 1;
    public static final int TRAIN_TYPE_SEE_CH_CHOOSE_EN = 2;
    public static final int TRAIN_TYPE_SEE_CH_WRITE_EN = 3;
    public static final int TRAIN_TYPE_LISTEN_VOICE_CHOOSE_CH = 4;
    public static final int TRAIN_TYPE_LISTEN_VOICE_WRITE_EN = 5;

    public long wordId;

    /**
     * 本条数据是否练习
     */
    public boolean hasTrain;

    public WordTable wordTable;

    public int trainType;

    public String word;

    public String name;

    /**
     * 当 trainType等于1、2或4时，此字段有意义。
     * 0，1，2，3 分别表示ABCD
     */
    public int rightIndex;

    public List<ChoseEntity> choices;

    /**
     * Starts at -1, and updateOne puts it back to -1 on every reroll.
     */
    public int choiceIndex = -1;

    /**
     * type is passed unchanged to WordDao.getTrainWord, and each word it returns yields exactly
     * one entity, in the same order.
     */
    public static List<TrainDataEntity> createData(int type) {
        List<TrainDataEntity> data = new ArrayList<>();
        List<WordTable> words = WordDao.getTrainWord(type);
        for (WordTable word : words) {
            TrainDataEntity entity = createOne(word);
            data.add(entity);
        }
        return data;
    }

    public static void updateData(List<TrainDataEntity> data) {
        for (TrainDataEntity e : data) {
            updateOne(e);
        }
    }

    /**
     * Null entities are skipped. wordId and word stay as they were, so only the question about the
     * word is redrawn.
     */
    public static void updateOne(TrainDataEntity entity) {
        if (entity == null) {
            return;
        }
        WordTable word = entity.wordTable;
        String idsStr = SpUtil.getString("sp_key_of_train_mode", "1");
        // For a setting of "2,4" the list has two entries, and a random index into it selects the
        // new trainType.
        List<String> allEnableModes = new ArrayList<>(Arrays.asList(idsStr.split(",")));
        entity.hasTrain = false;
        entity.choiceIndex = -1;
        // 确定类型
        entity.trainType = NumberUtil.toInteger(allEnableModes.get(RandomUtil.getRandomIntFromTo(0, allEnableModes.size())));

        // 设定正确答案索引
        entity.rightIndex = RandomUtil.getRandomIntFromTo(0, 4);

        // rightIndex is set before the switch, so the WordDao calls below receive an entity that
        // already carries it. A trainType outside 0 to 5 matches no case, which leaves choices
        // empty and name unchanged.
        List<ChoseEntity> choices = new ArrayList<>();


        // 确定问题
        switch (entity.trainType) {
            case TRAIN_TYPE_SEE_CH_CHOOSE_EN:
                // 问题是词义 选项是单词
                entity.name = word.trans;
                choices.addAll(WordDao.randomWord(4, entity));
                break;
            case TRAIN_TYPE_SEE_CH_WRITE_EN:
                // 问题是词义 拼写选项是单词
                entity.name = word.trans;
                break;
            case TRAIN_TYPE_SEE_EN_CHOOSE_CH:
                // 问题是单词 选项是词义
                entity.name = word.word;
                choices.addAll(WordDao.randomTrans(4, entity));
                break;
            case TRAIN_TYPE_SEE_EN_THINK_CH:
                // 问题是单词 思考词义
                entity.name = word.word;
                break;
            case TRAIN_TYPE_LISTEN_VOICE_CHOOSE_CH:
                // 问题是听声音 选项是词义
                entity.name = "";
                // Both listening types set an empty prompt, so no text is shown for them.
                choices.addAll(WordDao.randomTrans(4, entity));
                break;
            case TRAIN_TYPE_LISTEN_VOICE_WRITE_EN:
                // 问题是听声音 拼写选项是单词
                entity.name = "";
                break;
        }

        entity.choices = choices;
    }

    public static TrainDataEntity createOne(WordTable word) {
        TrainDataEntity entity = new TrainDataEntity();
        entity.wordId = word.id;
        entity.wordTable = word;
        // Same mode lookup as updateOne. A new entity has hasTrain false and choiceIndex -1 from
        // its field defaults.
        String idsStr = SpUtil.getString("sp_key_of_train_mode", "1");
        List<String> allEnableModes = new ArrayList<>(Arrays.asList(idsStr.split(",")));
        // 确定类型
        entity.trainType = NumberUtil.toInteger(allEnableModes.get(RandomUtil.getRandomIntFromTo(0, allEnableModes.size())));

        // 设定正确答案索引
        entity.rightIndex = RandomUtil.getRandomIntFromTo(0, 4);


        entity.word = word.word;

        // With a trainType outside 0 to 5 no case runs, so name stays null and this list stays
        // empty.
        List<ChoseEntity> choices = new ArrayList<>();


        // 确定问题
        switch (entity.trainType) {
            case TRAIN_TYPE_SEE_CH_CHOOSE_EN:
                // 问题是词义 选项是单词
                entity.name = word.trans;
                choices.addAll(WordDao.randomWord(4, entity));
                break;
            case TRAIN_TYPE_SEE_CH_WRITE_EN:
                // 问题是词义 拼写选项是单词
                entity.name = word.trans;
                break;
            case TRAIN_TYPE_SEE_EN_CHOOSE_CH:
                // 问题是单词 选项是词义
                entity.name = word.word;
                choices.addAll(WordDao.randomTrans(4, entity));
                break;
            case TRAIN_TYPE_SEE_EN_THINK_CH:
                // 问题是单词 思考词义
                entity.name = word.word;
                break;
            case TRAIN_TYPE_LISTEN_VOICE_CHOOSE_CH:
                // 问题是听声音 选项是词义
                entity.name = "";
                choices.addAll(WordDao.randomTrans(4, entity));
                break;
            case TRAIN_TYPE_LISTEN_VOICE_WRITE_EN:
                // 问题是听声音 拼写选项是单词
                entity.name = "";
                break;
        }

        // Only the choice types add options; every other type ends with an empty list, never null.
        entity.choices = choices;
        return entity;
    }

}
