/*
 * Checks how folder, file-name, extension and sort rules shape the media lists returned by the
 * data sources and view models. The files are served by a provider that reads from a temporary
 * folder. setUp copies the fixtures under that folder, points MediaStoreStandInProvider at it,
 * registers the provider under the "media" authority and grants audio read permission; tearDown
 * clears the root again. Direct data-source calls return a ResourceState at once. The view models
 * update LiveData asynchronously, so those tests drive the main looper through await until a
 * supplier returns non-null.
 */
package app.mediaquery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;

import com.android.providers.media.MediaStoreStandInProvider;
import com.brarazo.mediapicker.domain.enums.MediaType;
import com.brarazo.mediapicker.domain.enums.SortMode;
import com.brarazo.mediapicker.domain.enums.SortOrder;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;

import app.mediapicker.presentation.MediaListViewModel;
import app.result.ResourceState;
import evbetix.AudioModel;
import evbetix.DocumentFilter;
import evbetix.FolderModel;
import evbetix.MediaModel;
import folderlist.FolderListViewModel;
import testutil.TestMedia;
import usecase.localaudio.LocalAudioListUseCase;
import usecase.localmedia.LocalMediaUseCase;
import usecase.localmediauri.LocalMediaListUseCase;
import usecase.localvideo.LocalVideoListUseCase;

/**
 * The folder, name and sort rules the picker's and the outputs' MediaStore queries rest on, over a
 * stand-in MediaStore: Music/ (a_song.wav short, b_song.mp3, c.aiff), Music/Sub/d.mp3,
 * "Bob's Music"/e.mp3 and Download/f.mp3.
 */
@RunWith(RobolectricTestRunner.class)
public class PickerQueryRulesTest {
    /**
     * A new empty folder for each test, deleted afterwards; its root is the base of every path
     * given to put.
     */
    @Rule
    public TemporaryFolder storage = new TemporaryFolder();
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        put("Music/b_song.mp3", TestMedia.noisyAudio("mp3"));
        // The short WAV is a one-second sine tone from ffmpeg's lavfi source, so a_song.wav
        // differs from the noisy fixtures in length and size.
        put("Music/a_song.wav", TestMedia.make("short.wav", "-f", "lavfi", "-i", "sine=duration=1", "-c:a", "pcm_s16le"));
        put("Music/c.aiff", TestMedia.noisyAudio("aiff"));
        put("Music/Sub/d.mp3", TestMedia.noisyAudio("mp3"));
        put("Bob's Music/e.mp3", TestMedia.noisyAudio("mp3"));
        put("Download/f.mp3", TestMedia.noisyAudio("mp3"));
        // The root is set before the provider is registered, so its queries resolve against this
        // test's folder.
        MediaStoreStandInProvider.setRoot(storage.getRoot());
        Robolectric.setupContentProvider(MediaStoreStandInProvider.class, "media");
        // Without this grant the sources answer with an ErrorState, as the end of the folder test
        // shows.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO);
    }

    @After
    public void tearDown() {
        // Clearing the shared static root keeps a later test from reading this test's deleted
        // folder.
        MediaStoreStandInProvider.setRoot(null);
    }

    private void put(String path, File media) throws Exception {
        File target = new File(storage.getRoot(), path);
        // mkdirs creates nested folders such as Music/Sub; Files.copy fails if the target exists,
        // so each path can be put only once per test.
        target.getParentFile().mkdirs();
        Files.copy(media.toPath(), target.toPath());
    }

    /**
     * The cast throws ClassCastException when the state is not a success, failing the test rather
     * than comparing against an empty list.
     */
    private static List<String> titles(ResourceState<? extends List<? extends MediaModel>> state) {
        List<String> titles = new ArrayList<>();
        for (MediaModel m : ((ResourceState.SuccessState<? extends List<? extends MediaModel>>) state).getData())
            titles.add(m.getTitle());
        return titles;
    }

    /**
     * Only the folder name, sort mode and order are set; the other arguments stay null.
     */
    private static DocumentFilter folder(String name, SortMode mode, SortOrder order) {
        return new DocumentFilter(null, name, null, mode, order);
    }

    @Test
    public void outputQueriesSelectFoldersByNameSuffixAndSupportedExtensions() throws Exception {
        MediaStoreDataSource source = new MediaStoreDataSource(app);
        // "Music" also matches the folder ending in "Music"; neither the subfolder nor .aiff.
        assertEquals(Arrays.asList("a_song.wav", "b_song.mp3", "e.mp3"),
                titles(source.getAudio(Arrays.asList(folder("Music", SortMode.BY_TITLE, SortOrder.ASC)))));
        // A quote in the folder name is taken literally.
        assertEquals(Arrays.asList("e.mp3"),
                titles(source.getAudio(Arrays.asList(folder("Bob's Music", null, null)))));
        // Several folders are one union, in the last filter's order.
        assertEquals(Arrays.asList("e.mp3", "f.mp3"),
                titles(source.getAudio(Arrays.asList(folder("Bob's Music", SortMode.BY_TITLE, SortOrder.DESC),
                        folder("Download", SortMode.BY_TITLE, SortOrder.ASC)))));
        // Only the count and the head are pinned: a_song.wav must be the largest of the three,
        // while the order of the two MP3 files is left unchecked.
        List<String> bySize = titles(source.getAudio(Arrays.asList(folder("Music", SortMode.BY_SIZE, SortOrder.DESC))));
        assertEquals(Arrays.asList("a_song.wav", "b_song.mp3", "e.mp3").size(), bySize.size());
        assertEquals("a_song.wav", bySize.get(0));
        // an extension in upper case is supported too
        put("Movies/CLIP.MP4", TestMedia.video());
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_VIDEO);
        assertEquals(Arrays.asList("CLIP.MP4"), titles(source.getVideos(Arrays.asList(folder("Movies", null, null)))));
    }

    @Test
    public void resultLookupRetriesDownloadsAsDownload() {
        // No fixture folder is named Downloads, so finding f.mp3 with path "Download/" shows that
        // the lookup retried under Download.
        ResourceState<AudioModel> found = new MediaStoreDataSource(app)
                .getAudioFile(new DocumentFilter(null, "Downloads", "f.mp3", null, null));
        AudioModel f = ((ResourceState.SuccessState<AudioModel>) found).getData();
        assertEquals("f.mp3", f.getTitle());
        assertEquals("Download/", f.getPath());
        // The duration is read back in milliseconds and must lie within 200 ms of the fixture
        // length.
        assertTrue(Math.abs(f.getDuration() - TestMedia.SECONDS * 1000) < 200);
        // A file name missing from the folder yields an ErrorState, not a null model.
        assertTrue(new MediaStoreDataSource(app).getAudioFile(new DocumentFilter(null, "Music", "zz.mp3", null, null))
                instanceof ResourceState.ErrorState);
    }

    @Test
    public void pickerListsFoldersOneLevelDeepAndRefusesWithoutPermission() {
        MediaQueryDataSource source = new MediaQueryDataSource(app);
        List<String> music = new ArrayList<>();
        for (AudioModel a : ((ResourceState.SuccessState<List<AudioModel>>) source.getAudios(
                new evbetix.MediaFilter(MediaType.AUDIO, "Music/", SortMode.BY_TITLE, SortOrder.ASC))).getData())
            music.add(a.getTitle());
        // Music/Sub/d.mp3 is left out because folders are read one level deep, and c.aiff because
        // its extension is not supported.
        assertEquals(Arrays.asList("a_song.wav", "b_song.mp3"), music);

        List<FolderModel> folders = ((ResourceState.SuccessState<List<FolderModel>>) source.getFolders(
                new evbetix.MediaFilter(MediaType.AUDIO, null, SortMode.BY_TITLE, SortOrder.ASC))).getData();
        // In the order of each folder's first file by title: a_song, d, e, f.
        List<String> paths = new ArrayList<>();
        for (FolderModel f : folders) paths.add(f.getPath());
        assertEquals(Arrays.asList("Music/", "Music/Sub/", "Bob's Music/", "Download/"), paths);
        // The title is the folder name without its trailing slash.
        assertEquals("Bob's Music", folders.get(2).getTitle());
        for (FolderModel f : folders) {
            if (f.getPath().equals("Music/")) {
                // Two files, so the size is exactly the on-disk sum of a_song.wav and b_song.mp3;
                // c.aiff and the subfolder's file add nothing.
                assertEquals(2, f.getFileCount());
                assertEquals(new File(storage.getRoot(), "Music/a_song.wav").length()
                        + new File(storage.getRoot(), "Music/b_song.mp3").length(), f.getSize());
            }
        }

        // The same source instance now answers getFolders with an ErrorState carrying this
        // message.
        shadowOf(app).denyPermissions(Manifest.permission.READ_MEDIA_AUDIO);
        ResourceState<?> denied = source.getFolders(new evbetix.MediaFilter(MediaType.AUDIO, null, null, null));
        assertEquals("Permission not granted", ((ResourceState.ErrorState) denied).getThrowable().getMessage());
    }

    /**
     * Each of up to 400 rounds advances the paused main looper by 50 ms, then sleeps 25 ms of real
     * time so background work can post back, about 10 s of sleep before timing out. Suppliers
     * return null to mean not yet, which is why boolean checks are written as condition ? true :
     * null.
     */
    private static <T> T await(Supplier<T> value) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            T v = value.get();
            if (v != null) return v;
            Thread.sleep(25);
        }
        throw new AssertionError("timed out");
    }

    /**
     * Gives null for loading or error states, so await keeps polling until a list arrives.
     */
    private static List<FolderModel> folders(FolderListViewModel vm) {
        Object state = vm.getFoldersState().getValue();
        return state instanceof ResourceState.SuccessState
                ? ((ResourceState.SuccessState<List<FolderModel>>) state).getData() : null;
    }

    private static List<String> paths(List<FolderModel> folders) {
        List<String> paths = new ArrayList<>();
        for (FolderModel f : folders) paths.add(f.getPath());
        return paths;
    }

    /**
     * Compares each adjacent pair; equal sizes pass in either direction, and lists of zero or one
     * entry count as sorted.
     */
    private static boolean sortedBySize(List<FolderModel> f, boolean ascending) {
        for (int i = 1; i < f.size(); i++)
            if (ascending ? f.get(i - 1).getSize() > f.get(i).getSize() : f.get(i - 1).getSize() < f.get(i).getSize())
                return false;
        return true;
    }

    @Test
    public void folderListSortsLocallyBySizeAndTitle() throws Exception {
        FolderListViewModel vm = new FolderListViewModel(new LocalMediaUseCase(new MediaQueryDataSource(app)));
        // A no-op observer keeps the LiveData active, so the view model's updates reach getValue.
        vm.getFoldersState().observeForever(s -> { });
        vm.setMediaTypeAndRefresh(MediaType.AUDIO);
        await(() -> folders(vm));
        vm.updateSortMode(SortMode.BY_SIZE);
        // Music/ holds two files, so it is expected first when the largest folder leads.
        List<FolderModel> largestFirst = await(() -> folders(vm) != null && sortedBySize(folders(vm), false)
                && folders(vm).get(0).getPath().equals("Music/") ? folders(vm) : null);
        assertEquals(4, largestFirst.size());
        // Switching to ascending moves Music/ to the last of the four places.
        vm.updateSortOrder(SortOrder.ASC);
        await(() -> folders(vm) != null && sortedBySize(folders(vm), true)
                && folders(vm).get(3).getPath().equals("Music/") ? true : null);
        vm.updateSortMode(SortMode.BY_TITLE);
        // By title the folders sort as plain strings: the folder with the apostrophe, then
        // Download/, then Music/ ahead of Music/Sub/ as its shorter prefix.
        await(() -> folders(vm) != null && paths(folders(vm)).equals(
                Arrays.asList("Bob's Music/", "Download/", "Music/", "Music/Sub/")) ? true : null);
    }

    @Test
    public void searchMatchesTitlesIgnoringCaseAndPathsExactly() throws Exception {
        MediaQueryDataSource source = new MediaQueryDataSource(app);
        MediaListViewModel vm = new MediaListViewModel(new LocalAudioListUseCase(source),
                new LocalMediaListUseCase(source), new LocalVideoListUseCase(source));
        vm.getMediasResult().observeForever(s -> { });
        vm.setMediaType(com.brarazo.mediapicker.domain.enums.MediaType.AUDIO);
        // Five audio files qualify. c.aiff is excluded, but unlike the one-level folder query,
        // this flat list includes Music/Sub/d.mp3.
        await(() -> vm.getMedias().size() == 5 ? true : null);
        // "SONG" matches a_song.wav and b_song.mp3 regardless of case.
        assertEquals(2, searchCount(vm, "SONG"));
        // "Music" matches by path: the two files in Music/, d.mp3 in Music/Sub/ and e.mp3 in the
        // folder ending in Music, 4 in all. "MUSIC" finds none, since path matching keeps case and
        // no title contains the word.
        assertEquals(4, searchCount(vm, "Music"));
        assertEquals(0, searchCount(vm, "MUSIC"));
    }

    private static int searchCount(MediaListViewModel vm, String query) throws InterruptedException {
        // The value before searching is kept so that await accepts only a new state object, not
        // the result already on display.
        Object before = vm.getMediasResult().getValue();
        vm.search(query);
        return await(() -> {
            ResourceState<List<MediaModel>> s = vm.getMediasResult().getValue();
            return s != before && s instanceof ResourceState.SuccessState
                    ? ((ResourceState.SuccessState<List<MediaModel>>) s).getData().size() : null;
        });
    }
}
