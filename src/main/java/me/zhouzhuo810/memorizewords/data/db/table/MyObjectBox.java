/*
 * Sets up the ObjectBox store for four entities: builder creates a BoxStoreBuilder from the model
 * bytes that getModel produces, then registers each entity's info instance with it. getModel
 * declares the highest entity, index and relation IDs, adds each entity with its ID and unique-ID
 * pair and its properties, and serializes the result. The IDs here have to agree with the ones in
 * the matching EntityInfo classes, since the cursors write by property ID.
 */
package me.zhouzhuo810.memorizewords.data.db.table;

import io.objectbox.BoxStoreBuilder;
import io.objectbox.ModelBuilder;

public class MyObjectBox {

    public static BoxStoreBuilder builder() {
        // The model is built first because the BoxStoreBuilder constructor takes the serialized
        // model bytes.
        BoxStoreBuilder builder = new BoxStoreBuilder(getModel());
        builder.entity(BookTable_.__INSTANCE);
        builder.entity(CacheTable_.__INSTANCE);
        builder.entity(WordTable_.__INSTANCE);
        builder.entity(WriteRecordTable_.__INSTANCE);
        return builder;
    }

    private static byte[] getModel() {
        ModelBuilder modelBuilder = new ModelBuilder();
        // The highest entity ID among the four entities (7, 11, 6 and 10) is 11, and the unique ID
        // here is the same one that buildEntityCacheTable gives CacheTable.
        modelBuilder.lastEntityId(11, 7969113603712180095L);
        // Both are 0 here, and no property below is given an index and no relation is added.
        modelBuilder.lastIndexId(0, 0L);
        modelBuilder.lastRelationId(0, 0L);
        buildEntityBookTable(modelBuilder);
        buildEntityCacheTable(modelBuilder);
        buildEntityWordTable(modelBuilder);
        buildEntityWriteRecordTable(modelBuilder);
        // Serializes everything declared above into the byte array that builder passes to
        // BoxStoreBuilder.
        return modelBuilder.build();
    }

    private static void buildEntityBookTable(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("BookTable");
        // lastPropertyId repeats the ID and unique ID of pid; 15 is BookTable's highest property
        // ID.
        entityBuilder.id(7, 5660898740424983812L).lastPropertyId(15, 3156869414426413744L);
        entityBuilder.flags(1);
        // The second argument matches the Java field type in BookTable: 6 for the long fields, 9
        // for String, 5 for int and 1 for boolean.
        entityBuilder.property("id", 6).id(1, 6707327236184058649L).flags(129);
        entityBuilder.property("pid", 6).id(15, 3156869414426413744L);
        entityBuilder.property("name", 9).id(2, 7090000881173620029L);
        entityBuilder.property("bookId", 9).id(8, 2707084608425866851L);
        entityBuilder.property("wordCount", 5).id(3, 4795480352063738946L);
        entityBuilder.property("imgUrl", 9).id(4, 4100260898490885097L);
        entityBuilder.property("sortIndex", 5).id(5, 7736484777398190612L);
        entityBuilder.property("choose", 1).id(6, 5911838929228292565L);
        entityBuilder.property("downloadTime", 6).id(7, 4448722016465899410L);
        entityBuilder.property("custom", 1).id(9, 2214917771084305974L);
        entityBuilder.property("english", 1).id(10, 7492217793399418575L);
        entityBuilder.property("markdown", 1).id(11, 1683696808899016936L);

        // Declared out of ID order: forVp has ID 14, isDirectory 13 and languageType 12, the same
        // IDs BookTable_ gives them, and each ID is passed explicitly rather than taken from call
        // order.
        entityBuilder.property("forVp",1).id(14, 8628950577031358742L);
        entityBuilder.property("isDirectory",1).id(13, 4423685315257119990L);

        entityBuilder.property("languageType", 5).id(12, 3417725861121941428L);
        entityBuilder.entityDone();
    }

    private static void buildEntityCacheTable(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("CacheTable");
        // lastPropertyId names fileName with ID 4, CacheTable's highest property ID, and entity ID
        // 11 matches CacheTable_.
        entityBuilder.id(11, 7969113603712180095L).lastPropertyId(4, 6910634285309217989L);
        entityBuilder.flags(1);
        entityBuilder.property("id", 6).id(1, 6203219200115956004L).flags(129);
        entityBuilder.property("word", 9).id(2, 1701629135081274250L);
        entityBuilder.property("key", 9).id(3, 94120743050942699L);
        entityBuilder.property("fileName", 9).id(4, 6910634285309217989L);
        entityBuilder.entityDone();
    }

    private static void buildEntityWordTable(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("WordTable");
        // lastPropertyId is trainTimes' 43; the 40 properties below use IDs 1 to 13 and 17 to 43,
        // so the IDs are not consecutive and the call order does not follow them.
        entityBuilder.id(6, 1837481897907671373L).lastPropertyId(43, 5654359250765234695L);
        entityBuilder.flags(1);
        entityBuilder.property("id", 6).id(1, 2599907625382172785L).flags(129);
        entityBuilder.property("bookId", 6).id(2, 2586222616184020776L);
        entityBuilder.property("word", 9).id(3, 5537726624221496896L);
        entityBuilder.property("wordId", 9).id(4, 109963567504242160L);
        entityBuilder.property("wordHead", 9).id(5, 3395312104946199589L);
        entityBuilder.property("usphone", 9).id(6, 6958714469402399032L);
        entityBuilder.property("ukphone", 9).id(7, 3144009100895187268L);
        entityBuilder.property("ukspeech", 9).id(8, 3250640701728592072L);
        entityBuilder.property("usspeech", 9).id(9, 4292222644716259306L);
        entityBuilder.property("memoryState", 5).id(10, 7088240407721390214L);
        entityBuilder.property("marked", 1).id(11, 263216648279844219L);
        entityBuilder.property("firstLetter", 9).id(12, 932289810644218512L);
        entityBuilder.property("trans", 9).id(13, 9219256330408190351L);
        entityBuilder.property("randomRank", 5).id(18, 7151940229658903439L);
        entityBuilder.property("doneTime", 6).id(19, 2552727191803120495L);
        entityBuilder.property("ingTime", 6).id(20, 3330859201504002423L);
        entityBuilder.property("popTimes", 6).id(17, 4741567883270594835L);
        entityBuilder.property("writeTrueTimes", 6).id(22, 3256015098691260971L);
        entityBuilder.property("writeErrorTimes", 6).id(23, 4608400674844838417L);
        entityBuilder.property("writeTime", 6).id(29, 3313191197902510699L);
        entityBuilder.property("reviewTime", 6).id(27, 3286545799970730240L);
        entityBuilder.property("reviewTimes", 6).id(28, 8371579085895729676L);
        entityBuilder.property("studyTime", 6).id(30, 8664373372339695652L);
        entityBuilder.property("studyTimes", 6).id(31, 7337240277622847333L);
        entityBuilder.property("trainTime", 6).id(42, 6143553992767720730L);
        entityBuilder.property("trainTimes", 6).id(43, 5654359250765234695L);
        entityBuilder.property("readTime", 6).id(41, 4913882452077325608L);
        entityBuilder.property("readTimes", 6).id(40, 773558481634409339L);
        entityBuilder.property("custom", 1).id(21, 6046697384065981127L);
        entityBuilder.property("english", 1).id(24, 5104263875367848896L);
        entityBuilder.property("markdown", 1).id(34, 3019710821958122979L);
        entityBuilder.property("languageType", 5).id(25, 7872004014118780562L);
        entityBuilder.property("mp3", 9).id(26, 5168223457765346202L);
        entityBuilder.property("jumpTimes", 6).id(32, 3132655001783028616L);
        entityBuilder.property("chosenTrueTimes", 6).id(36, 6780639920596975074L);
        entityBuilder.property("chosenErrorTimes", 6).id(33, 1904721099793921520L);
        entityBuilder.property("example", 9).id(35, 6220113070459952897L);
        entityBuilder.property("knownTimes", 6).id(37, 5262824731136961788L);
        entityBuilder.property("noConfirmTimes", 6).id(38, 8989115919626987160L);
        entityBuilder.property("notKnownTimes", 6).id(39, 3677459120387832101L);
        entityBuilder.entityDone();
    }

    private static void buildEntityWriteRecordTable(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("WriteRecordTable");
        // WriteRecordTable has five properties with IDs 1 to 5, and lastPropertyId names writeOk,
        // the highest.
        entityBuilder.id(10, 4740040267556956045L).lastPropertyId(5, 9189369888148031529L);
        entityBuilder.flags(1);
        entityBuilder.property("id", 6).id(1, 5749589035795230536L).flags(129);
        entityBuilder.property("bookId", 6).id(2, 7862323831778134979L);
        entityBuilder.property("wordId", 6).id(3, 526373509771851193L);
        entityBuilder.property("writeTime", 6).id(4, 4586124715817919769L);
        entityBuilder.property("writeOk", 1).id(5, 9189369888148031529L);
        entityBuilder.entityDone();
    }

}
