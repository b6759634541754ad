/*
 * Shows a list of apps from AdsManager, lets the user narrow it to one language through a dialog,
 * and opens a tapped app by launching it, sending the user to its store page, or following its own
 * url. onCreate loads the apps, groups their locales into sorted language entries, and fills
 * filteredApps, which is the list handed to the adapter. onCreateView binds the views that the
 * update methods write to, and those methods skip any view that is still null, so either call may
 * come first. A language choice or a SUCCESS load result rebuilds the data and refills the same
 * list in place before notifying the adapter.
 */
package com.bravolor.mainmodel.apps;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bravolor.mainmodel.appads.AdsManager;
import com.bravolor.mainmodel.fb.Analytics;
import com.bravolor.mainmodel.helper.AppListAdapter;
import com.bravolor.mainmodel.helper.Helper;
import com.bravolor.mainmodel.helper.HistoryHost;
import com.bravolor.mainmodel.helper.AppSettings;
import com.bravolor.mainmodel.helper.StartPageFragment;
import com.bravolor.mainmodel.helper.admanagment.AppLanguage;
import com.bravolor.mainmodel.helper.admanagment.AppObject;

import app.resources.core.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class AppsFragment extends StartPageFragment implements AppListAdapter.OnItemClickListener, View.OnClickListener
{
    /**
     * Set in onCreateView and read by onBecomeVisible to retitle the action bar.
     */
    private HistoryHost hostActivity;
    private RecyclerView recyclerView;
    private AppListAdapter adapter;
    /**
     * Every app the repository returned on the last load; language entries are built from it.
     */
    private List<AppObject> allApps;
    /**
     * The apps currently shown: either all of allApps or those matching the selected language
     * entry.
     */
    private List<AppObject> filteredApps;
    private AdsManager appRepository;
    /**
     * One entry per distinct language code, sorted by display name, so option n in the dialog maps
     * to index n-1.
     */
    private List<LanguageEntry> languageEntries;
    private LinearLayout resultLayout;
    private TextView languageSelectorText;
    // 0 selects all languages, n selects languageEntries[n-1]
    private int selectedIndex=0;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The setup below runs only while the default-page flag is unset, and setDefaultPage(true)
        // sets it, so a later onCreate returns right after super.
        if(isDefaultPage()) return;
        setDefaultPage(true);
        setHasOptionsMenu(true);

        filteredApps=new ArrayList<>();
        appRepository=AdsManager.getInstance(getActivity());
        // Order matters: the language entries are built from allApps, and the filter indexes into
        // those entries.
        loadApps();
        buildLanguageEntries();
        applyLanguageFilter();

        adapter=new AppListAdapter(getActivity(), filteredApps);
        adapter.setListener(this);

        // The view may already exist, and onCreateView sets the adapter too, so the adapter is
        // attached whichever of the two runs first.
        if(recyclerView!=null) recyclerView.setAdapter(adapter);

        updateResultVisibility(filteredApps.size());
    }

    private void applyLanguageFilter()
    {
        // Converts the dialog index to an entry index, e.g. selectedIndex 0 gives -1 (all apps)
        // and selectedIndex 2 gives entry 1.
        int position=selectedIndex-1;
        filteredApps.clear();
        if(position>-1&&languageEntries!=null&&position<languageEntries.size())
        {
            LanguageEntry entry=languageEntries.get(position);
            for(AppObject app:allApps)
            {
                // An app matches when either of its locales maps to the entry's language code,
                // ignoring case; the else-if adds an app only once even if both locales match.
                if(app.language!=null&&app.language.locale1!=null&&!app.language.locale1.isEmpty()&&AppLanguage.getLanguageCode(app.language.locale1).toLowerCase().equals(entry.languageCode.toLowerCase()))
                    filteredApps.add(app);
                else if(app.language!=null&&app.language.locale2!=null&&!app.language.locale2.isEmpty()&&AppLanguage.getLanguageCode(app.language.locale2).toLowerCase().equals(entry.languageCode.toLowerCase()))
                    filteredApps.add(app);
            }
        }
        else if(allApps!=null)
            filteredApps.addAll(allApps);

        if(adapter!=null) adapter.notifyDataSetChanged();
        updateLanguageText();
    }

    private void loadApps()
    {
        appRepository.reloadApps();
        allApps=appRepository.getApps();
    }

    private void buildLanguageEntries()
    {
        languageEntries=new ArrayList<>();
        // allApps must already be loaded; there is no null check here.
        for(AppObject app:allApps)
        {
            if(app.language==null) continue;
            String l1=app.language.locale1;
            String l2=app.language.locale2;

            if(l1!=null&&!l1.isEmpty())
            {
                // contains and indexOf compare only the language code, so "en-US" and "en-GB"
                // merge into one "en" entry with count 2, keeping the country of the first locale
                // seen.
                if(languageEntries.contains(new LanguageEntry(l1)))
                    languageEntries.get(languageEntries.indexOf(new LanguageEntry(l1))).count++;
                else
                    languageEntries.add(new LanguageEntry(l1));
            }
            // Counting is per locale field, so an app whose two locales share a language adds 2 to
            // that entry's count.
            if(l2!=null&&!l2.isEmpty())
            {
                if(languageEntries.contains(new LanguageEntry(l2)))
                    languageEntries.get(languageEntries.indexOf(new LanguageEntry(l2))).count++;
                else
                    languageEntries.add(new LanguageEntry(l2));
            }
        }
        // Sorting by display name in the device language fixes the order of the dialog options and
        // therefore what each selectedIndex means.
        Collections.sort(languageEntries, new Comparator<LanguageEntry>()
        {
            @Override
            public int compare(LanguageEntry e1, LanguageEntry e2)
            {
                return e1.displayName.compareToIgnoreCase(e2.displayName);
            }
        });
    }

    private void showLanguageDialog()
    {
        if(getContext()==null) return;
        AlertDialog.Builder builder=new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.language);

        List<String> options=new ArrayList<>();
        // Option 0 is "All" with the total app count; the remaining options follow languageEntries
        // one to one, so the clicked index can be stored directly as selectedIndex.
        options.add(getString(R.string.all)+" ("+allApps.size()+")");
        for(LanguageEntry entry:languageEntries)
            options.add(Helper.getLocaleFlag(new Locale(entry.languageCode, entry.countryCode))+" "+entry.displayName+" ("+entry.count+")");

        builder.setSingleChoiceItems(options.toArray(new String[0]), selectedIndex, new DialogInterface.OnClickListener()
        {
            @Override public void onClick(DialogInterface dialog, int index)
            {
                selectedIndex=index;
                applyLanguageFilter();
                updateLanguageText();
                updateResultVisibility(filteredApps.size());
                try
                {
                    // Dismissal is wrapped so that any exception it throws is swallowed after the
                    // filter has already been applied.
                    dialog.dismiss();
                }catch(Exception ignored){}
            }
        });
        builder.create().show();
    }

    private void renewApps()
    {
        // The processRunning flag keeps a second refresh from starting while one is running; the
        // user gets a toast either way.
        if(!appRepository.processRunning)
        {
            Toast.makeText(getActivity(), R.string.process_started, Toast.LENGTH_SHORT).show();
            appRepository.startProcess(true);
        }else
        {
            Toast.makeText(getActivity(), R.string.process_already_running, Toast.LENGTH_SHORT).show();
        }
    }

    private void updateLanguageText()
    {
        if(languageSelectorText==null) return;
        int position=selectedIndex-1;
        if(position>-1&&languageEntries!=null&&position<languageEntries.size())
        {
            LanguageEntry entry=languageEntries.get(position);
            // The label shows the flag built from language and country, the language name, and the
            // entry's count.
            languageSelectorText.setText(Helper.getLocaleFlag(new Locale(entry.languageCode, entry.countryCode))+" "+new Locale(entry.languageCode).getDisplayLanguage()+" ("+entry.count+")");
        }
        else
            languageSelectorText.setText(getString(R.string.all)+" ("+filteredApps.size()+")");
    }

    private void updateResultVisibility(int size)
    {
        if(resultLayout==null) return;
        // The empty-result view appears only when nothing matches; otherwise it is made INVISIBLE,
        // so it still takes up layout space.
        resultLayout.setVisibility((size>0)?View.INVISIBLE:View.VISIBLE);
    }

    @Override
    public void onItemClick(AppObject item)
    {
        if(item==null||getActivity()==null) return;

        // With no url, the package id drives the action: launch the app if it is installed,
        // otherwise open its store page.
        if(item.url==null||item.url.isEmpty())
        {
            String marketUrl="market://details?id="+item.packageId;
            String webUrl="https://play.google.com/store/apps/details?id="+item.packageId;
            Intent launchIntent=getActivity().getPackageManager().getLaunchIntentForPackage(item.packageId);

            if(launchIntent!=null)
            {
                Analytics.logItem(Analytics.AnalyticsScreen.PAGE_APPS, item.packageId, getContext());
                // The launcher category is added to the intent returned by the package manager
                // before it is started.
                launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                getActivity().startActivity(launchIntent);
            }else
            {
                try
                {
                    // The market: scheme is tried first; if no activity handles it, the https
                    // store page is opened instead.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(marketUrl)));
                }catch(ActivityNotFoundException anfe)
                {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(webUrl)));
                }
                Analytics.logItem(Analytics.AnalyticsScreen.PAGE_APPS, item.packageId, getContext());
            }
        }else
        {
            // Items with a url are logged by that url rather than by package id, then opened with
            // ACTION_VIEW.
            Analytics.logItem(Analytics.AnalyticsScreen.PAGE_APPS, item.url, getContext());
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(item.url)));
        }
    }

    @Override
    public void onAdLoaded(int reqId, AdsManager.LoadResult result)
    {
        // Returns when the fragment is detached, since every branch below needs the activity's
        // resources.
        if(getActivity()==null||getActivity().getResources()==null) return;
        String text=null;
        if(result==AdsManager.LoadResult.NO_INTERNET) text=getActivity().getResources().getString(R.string.no_internet_connection);
        else if(result==AdsManager.LoadResult.NO_NEW_APPS) text=getActivity().getResources().getString(R.string.no_new_apps);
        else if(result==AdsManager.LoadResult.ERROR) text=getActivity().getResources().getString(R.string.error_occurs);
        else if(result==AdsManager.LoadResult.SUCCESS)
        {
            // On success the full rebuild runs and text stays null, so no toast is shown.
            loadApps();
            buildLanguageEntries();
            applyLanguageFilter();
            updateLanguageText();
            updateResultVisibility(filteredApps.size());
        }

        HistoryHost hostActivity=((HistoryHost)getActivity());
        if(text!=null&&hostActivity!=null&&hostActivity.isActive())
        {
            // A failure toast appears only when this page is the host's current page, or when the
            // repository's forceNotify flag is set.
            if(hostActivity.getCurrentPageId()==getPageId()||appRepository.forceNotify)
            {
                if(getActivity()!=null)
                {
                    final String message=text;
                    // The toast is posted to the UI thread, so it is shown there whichever thread
                    // delivered the result.
                    getActivity().runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }
    }

    @Override
    public void onPageHidden()
    {
        if(adapter!=null) adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v)
    {
        if(v.getId()==R.id.submit)
        {
            Helper.openSubmitIdea(getContext());
            Analytics.logEvent(Analytics.AnalyticsScreen.PAGE_APPS, Analytics.AnalyticsEvent.SUBMIT_IDEA, getContext());
        }
        else if(v.getId()==R.id.language_selector_view)
            showLanguageDialog();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The fields bound here are the ones that updateLanguageText and updateResultVisibility
        // check for null.
        View view=inflater.inflate(R.layout.page_apps_v3, container, false);

        resultLayout=view.findViewById(R.id.app_result);
        hostActivity=(HistoryHost) getActivity();
        recyclerView=view.findViewById(R.id.list_app);
        languageSelectorText=view.findViewById(R.id.language_selector_textview);

        ((ImageView) view.findViewById(R.id.lightbulb)).setColorFilter(AppSettings.getAccentColor(getActivity()));
        ((ImageView)view.findViewById(R.id.result_image_view)).setColorFilter(AppSettings.getAccentColor(getActivity()));

        view.findViewById(R.id.submit).setOnClickListener(this);
        view.findViewById(R.id.language_selector_view).setOnClickListener(this);

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        if(adapter!=null) recyclerView.setAdapter(adapter);

        // Brings the label and the empty-result view in line with the data loaded in onCreate.
        updateLanguageText();
        updateResultVisibility(filteredApps.size());
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        inflater.inflate(R.menu.apps_options_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if(item.getItemId()==R.id.menu_apps_renew)
        {
            renewApps();
            Analytics.logEvent(Analytics.AnalyticsScreen.PAGE_APPS, Analytics.AnalyticsEvent.REFRESH, getContext());
        }
        // The super result is returned even after a refresh is handled here.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBecomeVisible()
    {
        if(hostActivity!=null&&hostActivity.getSupportActionBar()!=null)
        {
            // Turns off any custom action-bar view that another page may have set and shows the
            // plain title for this page.
            hostActivity.getSupportActionBar().setDisplayShowCustomEnabled(false);
            hostActivity.getSupportActionBar().setDisplayShowTitleEnabled(true);
            hostActivity.setTitle(R.string.nav_apps_title);
        }
    }

    @Override
    public int getPageId()
    {
        // onAdLoaded compares this id with the host's current page to decide whether to show a
        // toast.
        return 7;
    }

    /**
     * One language in the filter, keyed by language code only; count is how many app locale fields
     * use it.
     */
    public static class LanguageEntry
    {
        String languageCode;
        String countryCode;
        String displayName;
        int count;

        LanguageEntry(String locale)
        {
            // Keeps the part before the first dash, e.g. "pt-BR" gives "pt"; a locale without a
            // dash is kept whole.
            languageCode=locale.split("-")[0];
            countryCode=AppLanguage.getCountryCode(locale);
            displayName=new Locale(languageCode).getDisplayLanguage();
            // Starts at 1 because an entry is created on the first locale that uses the language.
            count=1;
        }

        @Override
        public boolean equals(Object obj)
        {
            if(this==obj) return true;
            if(obj==null||LanguageEntry.class!=obj.getClass()) return false;
            LanguageEntry that=(LanguageEntry) obj;
            // Country code, display name and count are ignored, which is what lets regional
            // variants of a language merge into one entry.
            return languageCode.equals(that.languageCode);
        }
       
        @Override
        public int hashCode()
        {
            return languageCode.hashCode();
        }
    }
}
