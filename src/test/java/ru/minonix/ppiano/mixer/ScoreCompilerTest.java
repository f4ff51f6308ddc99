/*
 * Builds an AudioItem from a parcel written by hand and checks the Score that ScoreCompiler makes
 * from it. Each sample is named after its note, so the asset paths show which notes were read and
 * how they were grouped.
 */
package ru.minonix.ppiano.mixer;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.audio.mixer.Note;
import app.audio.mixer.Sample;
import app.audio.mixer.Score;
import ru.minonix.ppiano.AudioItem;

@RunWith(RobolectricTestRunner.class)
public class ScoreCompilerTest {

    @Test
    public void turnsByteCodesIntoNamedNotesChordsDurationsAndRests() {
        // Traced: -10 24 61 gives two single notes, C1 and C#4. -11 60 64 67 0 62 65 0 gives two
        // chords. -12 8 -13 gives a rest of 8, -11 62 65 gives a chord of 8, and -1 ends the
        // score, so the final 60 is never read.
        byte[] bytes = {-10, 24, 61, -11, 60, 64, 67, 0, 62, 65, 0, -12, 8, -13, -11, 62, 65, -1, 60};
        Parcel parcel = Parcel.obtain();
        // CREATOR reads the fields directly, so no present flag comes before key 0, tempo 90, the
        // length and the bytes.
        parcel.writeInt(0);
        parcel.writeInt(90);
        parcel.writeInt(bytes.length);
        parcel.writeByteArray(bytes);
        // Rewinds the parcel so CREATOR reads from the first value.
        parcel.setDataPosition(0);
        AudioItem item = AudioItem.CREATOR.createFromParcel(parcel);

        Score score = ScoreCompiler.buildScore(item,
                code -> Sample.create(ScoreCompiler.noteName(code), null));

        List<String> notes = new ArrayList<String>();
        for (Note note : score.getNotes()) {
            StringBuilder text = new StringBuilder().append(note.getBeats()).append(':');
            if (note.isRest()) {
                text.append("rest");
            } else {
                for (Sample sample : note.getSamples()) {
                    text.append(' ').append(sample.getAssetPath());
                }
            }
            notes.add(text.toString());
        }
        assertEquals(90, score.getBpm());
        // Each entry is the step's value, then its samples' asset paths or rest; notes before any
        // -12 keep the value 4.
        assertEquals(List.of("4: samples/C1.ogg", "4: samples/C#4.ogg",
                "4: samples/C4.ogg samples/E4.ogg samples/G4.ogg", "4: samples/D4.ogg samples/F4.ogg", "8:rest",
                "8: samples/D4.ogg samples/F4.ogg"), notes);
    }
}
