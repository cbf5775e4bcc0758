package com.vivo.notes.search;

import static com.vivo.notes.search.JobSupport.note;
import static com.vivo.notes.search.JobSupport.query;
import static java.util.Arrays.asList;
import static java.util.Collections.singletonList;
import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The search rules of NotesQueryTask (modes 2 and 7). */
@RunWith(RobolectricTestRunner.class)
public class NotesQueryTaskTest {
    @Before
    public void setUp() throws Exception {
        JobSupport.reset();
    }

    /** Plain notes match on their whole text, private ones only on their reachable start; quotes stay literal. */
    @Test
    public void plainNotesMatchTheirTextPrivateNotesOnlyTheirReachableStart() {
        note("buy pears today");
        note("secret plan for the pears", "isEncrypted", 1);
        note("it's raining");
        assertEquals(singletonList("buy pears today"), query(2, "pears", -1));
        assertEquals(singletonList("secret plan for the pears"), query(2, "plan", -1));
        assertEquals(singletonList("it's raining"), query(2, "it's", -1));
    }

    /** Mode 2 searches outside the bin, in one folder when given; mode 7 searches only the bin. */
    @Test
    public void folderAndBinModeNarrowTheSearch() {
        note("pears at home");
        note("pears at work", "folderID", 3);
        note("old pears", "has_passwd", 2);
        assertEquals(asList("pears at home", "pears at work"), sorted(query(2, "pears", -1)));
        assertEquals(singletonList("pears at work"), query(2, "pears", 3));
        assertEquals(singletonList("old pears"), query(7, "pears", -1));
    }

    private static java.util.List<String> sorted(java.util.List<String> list) {
        java.util.Collections.sort(list);
        return list;
    }
}
