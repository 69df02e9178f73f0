/*
 * Shows a local help page as a set of pager slides. The help text file named by the shared static
 * path fields is checked with LocalResManager, parsed into TipMode entries, and each entry becomes
 * a HelpItemInfo in a SparseArray keyed by its position. That array is handed to a
 * LoopViewPagerFragment for display. Entries without a description become text slides at once,
 * while the rest are checked for a local picture on the app executor. A loading dialog stays up
 * until the array holds one item per entry, or until an error or an empty parse closes it.
 */
package com.lanmerel.femv2.fragment;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.lanmerel.femv2.R;
import com.lanmerel.femv2.common.AppContext;
import com.lanmerel.femv2.common.AppFolderDef;
import com.lanmerel.femv2.device.mode.TipMode;
import com.lanmerel.femv2.model.hex.HelpItemInfo;
import com.lanmerel.femv2.support.LanguageChange;
import com.lanmerel.femv2.support.LocalResManager;
import com.lanmerel.femv2.ui.dlg.BusinessStateDlg;
import com.lanmerel.femv2.ui.dlg.devConnTypeJava.LoopViewPagerFragment;
import com.lanmerel.femv2.utils.FileUtils;
import com.lanmerel.femv2.utils.LanguageUtil;
import com.lanmerel.femv2.utils.StringUtils;
import com.lanmerel.femv2.xml.XmlManager;
import com.lanmerel.femv2.xml.mode.PinConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class HelpDetailForLocalFragment extends Fragment {

    private static final String TAG = "HelpDetailForLocalFragment";
    private LoopViewPagerFragment fragment;
    private String helpPath;
    /**
     * Help file name relative to RelationPath. It is static, so all instances share it with
     * RelationPath: newInstance copies whatever values are current, and each onCreate overwrites
     * both for every instance.
     */
    private static String HELPTXT = "";
    private static String RelationPath = "";
    /**
     * Slides keyed by their index in the parsed list. Both the main thread and executor threads
     * append to it, so each append and size check holds the lock on this array.
     */
    private SparseArray<HelpItemInfo> itemArray;
    public static final String ITEM_ARRAY_KEY = "item_array_key";
    public static final String PIN_CONFIG_KEY = "pin_config_key";

    /**
     * 创建该Fragment
     */
    public static HelpDetailForLocalFragment newInstance(PinConfig pinConfig) {

        HelpDetailForLocalFragment fragment = new HelpDetailForLocalFragment();

        Bundle args = new Bundle();
        // Copies the current static values into the arguments so onCreate can restore them after
        // the fragment is recreated.
        args.putString("HELPTXT", HELPTXT);
        args.putString("RelationPath", RelationPath);
        args.putSerializable(PIN_CONFIG_KEY, pinConfig);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();

        // Restores the shared static fields from the arguments, which overwrites the values for
        // every live instance.
        HELPTXT = bundle.getString("HELPTXT");
        RelationPath = bundle.getString("RelationPath");

        // A new empty array on each creation; the pager gets it in its arguments and again through
        // resetData once the entries are filled.
        itemArray = new SparseArray<>();
    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_helpdetail, container, false);

        Bundle bundle = new Bundle();
        // The array is still empty here; it is filled later by resetHelpContent's callbacks.
        bundle.putSparseParcelableArray("item_array_key", itemArray);

        fragment = (LoopViewPagerFragment) LoopViewPagerFragment.instantiate(getContext(),
                LoopViewPagerFragment.class.getName(),
                bundle);

        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();

        getFragmentManager();
        // Loading starts before the transaction below commits, so the pager may have no view yet
        // when the entries complete; the text-only branch checks for that.
        resetHelpContent();

        fragmentTransaction.replace(R.id.centerLayout_helpdetail, fragment);

        // Because of the back stack entry, Back first undoes this replacement instead of leaving
        // the screen.
        fragmentTransaction.addToBackStack(LoopViewPagerFragment.class.getName());
        // Lets the commit proceed even after the host saved its state; the change is then lost if
        // that state is restored.
        fragmentTransaction.commitAllowingStateLoss();
        return view;
    }

    @Override
    public void onDestroy() {
        // Closes the loading dialog so it is not left attached to a window after the fragment is
        // destroyed.
        if (stateDlg != null && stateDlg.isShowing()) {
            stateDlg.dismiss();
        }
        super.onDestroy();
    }

    /**
     * 获取图片数据，为多页显示的图片数据做准备。
     */
    private void resetHelpContent() {
        final String path = getHelpFullPath();
        // Null only when building the path threw; then no dialog is shown and nothing loads.
        if (path == null) {
            return;
        }
        showProcessState(getString(R.string.loading));
        final List<TipMode> list = new ArrayList<TipMode>();
        XmlManager.clearRootNode();

        // The resource check takes the path in relative form. onResult does all the parsing, while
        // onError only closes the dialog, leaving the pager with its current data.
        LocalResManager.getInstance().checkLocalResource(
                LocalResManager.getRelationPath(path), new LocalResManager.Handler() {
                    @Override
                    public void onProgress(int percent) {

                    }

                    @Override
                    public void onError(String message) {
                        dismissProcessState();
                        return;
                    }

                    @Override
                    public void onResult() {
                        // The help file is read from the local CCDP_Web folder: the literal
                        // "CCDP_Web" is stripped from the relative path and the folder's absolute
                        // path is put in front. Parsed entries are added to list.
                        XmlManager.readHelpTxt(FileUtils.combinePath(new String[]{
                                AppFolderDef.getPath("CCDP_Web"),
                                path.replace("CCDP_Web", "")}), list);

                        if (list.size() > 0) {
                            try {
                                // Completion is detected by comparing itemArray's size with
                                // list.size(), so slots from an earlier parse must not remain.
                                itemArray.clear();
                                //itemArray currently have 0 item
                                for (int i = 0; i < list.size(); i++) {
                                    final String desc = list.get(i).getDesc();
                                    final String name = list.get(i).getName();
                                    // Entries with no description become text slides of type 1
                                    // right away, with literal backslash-n pairs in the name
                                    // turned into real line breaks.
                                    if (StringUtils.isEmpty(desc)) {
                                        synchronized (itemArray) {
                                            itemArray.append(i, new HelpItemInfo(1, null, list.get(i).getName().replace("\\n", "\n")));
                                        }
                                        continue;
                                    }
                                    String filePath = "";
                                    // Picture folder is RelationPath plus the folder part of
                                    // HELPTXT. Example: HELPTXT "a/b/help.txt" adds "a/b/", while
                                    // "help.txt" alone uses RelationPath only.
                                    if (HELPTXT.contains("/")) {
                                        filePath = FileUtils.combinePath(new String[]{
                                                RelationPath,
                                                HELPTXT.substring(0, HELPTXT.lastIndexOf(File.separator) + 1)
                                        });
                                    } else {
                                        filePath = RelationPath;
                                    }

                                    final String relationPathTmp = filePath;

                                    // Type 4 marks a picture that also has a caption from the
                                    // name; otherwise the type is 0.
                                    int descType = 0;
                                    if(!StringUtils.isEmpty(name)){
                                        descType = 4;
                                    }

                                    final int index = i;
                                    final int type = descType;
                                    // Relative form used for the resource check. It has the same
                                    // segments as the absolute path built below, but is rooted at
                                    // "CCDP_Web" instead of the local folder.
                                    final String descFilePathRelation = FileUtils.combinePath(new String[]{
                                            "CCDP_Web",
                                            LanguageUtil.getServerInitZipLang(LanguageChange.getLanguage()),
                                            "Business/images/carType/img/",
                                            relationPathTmp,
                                            desc});
                                    // Each check runs on the shared executor, so entries finish in
                                    // any order. Appending by index still keeps every slide in its
                                    // list position.
                                    AppContext.getExecutorService().execute(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Only a resource confirmed by checkResSyn and ending
                                            // in png, jpg or bmp gets its local path; anything
                                            // else takes the placeholder branch.
                                            if(LocalResManager.getInstance().checkResSyn(descFilePathRelation)
                                                    && (desc.endsWith(".png") || desc.endsWith(".jpg") || desc.endsWith(".bmp"))){

                                                if (desc.endsWith(".png") ||
                                                        desc.endsWith(".jpg") ||
                                                        desc.endsWith(".bmp")) {

                                                    String descFilePath = FileUtils.combinePath(new String[]{
                                                            AppFolderDef.getPath("CCDP_Web"),
                                                            LanguageUtil.getServerInitZipLang(LanguageChange.getLanguage()),
                                                            "Business/images/carType/img/",
                                                            relationPathTmp,
                                                            desc});

                                                    boolean complete;
                                                    // Append and size check share one lock, so only the
                                                    // append that fills the last slot sees complete as
                                                    // true and pushes the data.
                                                    synchronized (itemArray) {
                                                        itemArray.append(index, new HelpItemInfo(type, descFilePath,name));
                                                        complete = itemArray.size() == list.size();
                                                    }
                                                    // The pager and dialog must be touched on the main
                                                    // thread. If the activity is gone, the dialog stays
                                                    // up and the data is not pushed.
                                                    if (fragment != null && complete) {
                                                        if(getActivity()!=null){
                                                            getActivity().runOnUiThread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    dismissProcessState();
                                                                    fragment.resetData(itemArray);
                                                                }
                                                            });
                                                        }
                                                    }
                                                }

                                            }else{
                                                // A missing or non-picture resource is shown as the
                                                // placeholder image, so its slot still counts toward
                                                // the completion check.
                                                String descFilePath = noSource();
                                                boolean complete;
                                                synchronized (itemArray) {
                                                    itemArray.append(index, new HelpItemInfo(type, descFilePath,name));
                                                    complete = itemArray.size() == list.size();
                                                }
                                                if (fragment != null && complete
                                                        && getActivity() != null) {
                                                    getActivity().runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            dismissProcessState();
                                                            fragment.resetData(itemArray);
                                                        }
                                                    });
                                                }
                                            }
                                        }
                                    });
                                }
                                // Text entries only: no picture check is left to show them. Before
                                // the pager has its view, it takes them from the shared array.
                                boolean allLoaded;
                                synchronized (itemArray) {
                                    allLoaded = itemArray.size() == list.size();
                                }
                                if (allLoaded) {
                                    // The check runs once, right after the loop, on the thread
                                    // running onResult.
                                    dismissProcessState();
                                    if (fragment.getView() != null) {
                                        fragment.resetData(itemArray);
                                    }
                                }
                            } catch (Exception e) {
                                // Any exception while building entries closes the dialog; slides
                                // already appended stay in the array.
                                dismissProcessState();
                                e.printStackTrace();
                            }
                        } else {
                            // Nothing was parsed: the dialog closes and the pager keeps an empty
                            // array.
                            dismissProcessState();
                        }
                    }
                });


    }

    private String noSource() {
        // Copies the bundled placeholder picture into the cache directory on first use and returns
        // its path; later calls reuse the cached file. If copying fails, the path is still
        // returned, and the file there may be missing or incomplete.
        File file = new File(getContext().getCacheDir(),"pictures_no.png");
        if(file.exists()){
            return file.getAbsolutePath();
        }
        try (InputStream resource = getResources().openRawResource(R.mipmap.pictures_no);
             FileOutputStream fos = new FileOutputStream(file)) {
            byte[] buf = new byte[1024];
            int len;
            // Copies in 1024-byte chunks until read returns -1 at the end of the stream.
            while ((len = resource.read(buf)) > 0){
                fos.write(buf, 0, len);
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
        return file.getAbsolutePath();
    }
    /**
     * 计算inSampleSize
     */
    private static int calculateInSampleSize(BitmapFactory.Options options,
                                             int reqWidth, int reqHeight) {
        // 源图片的高度和宽度
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        // The factor stays 1 unless the source exceeds the request in some dimension. Example:
        // 4000x3000 with a request of 1000x750 halves to 2000x1500. The factor then doubles to 2
        // and to 4 (1000 >= 1000 and 750 >= 750) and stops at 500 < 1000, giving 4, which decodes
        // to exactly 1000x750.
        if (height > reqHeight || width > reqWidth) {

            // 实际宽高的一半
            final int heightRatio = height / 2;
            final int widthRatio = width / 2;
            // 取最大的2的幂，使缩放后的宽和高仍大于等于目标的宽和高
            while ((heightRatio / inSampleSize) >= reqHeight && (widthRatio / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    private String getHelpFullPath() {
        try {
            // Relative path CCDP_Web/<language>/Diagnosis/RelationPath/HELPTXT. Pictures are
            // looked up under Business/images instead; the result is null if anything throws.
            return FileUtils.combinePath(new String[]{
                    "CCDP_Web",
                    LanguageUtil.getServerInitZipLang(LanguageChange.getLanguage()),
                    "Diagnosis",
                    RelationPath,
                    HELPTXT
            });
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private BusinessStateDlg stateDlg;

    public void showProcessState(String message) {
        // The dialog is created lazily and reused; the message is updated even when it is already
        // showing.
        if (stateDlg == null) {
            stateDlg = new BusinessStateDlg(getActivity());
        }
        stateDlg.setCancelable(true);
        stateDlg.setMessage(message);
        if (!stateDlg.isShowing()) {
            stateDlg.show();
        }
    }

    public void dismissProcessState() {
        try {
            if (stateDlg != null && stateDlg.isShowing()) {
                // No dismiss happens while the activity is finishing. A null activity after detach
                // throws here and is caught.
                if (!getActivity().isFinishing()) {
                    stateDlg.dismiss();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
