/*
 * Serves the schedule admin screens as server-built HTML: a paged schedule list, an add form, a
 * three-tab view, a modify form, the today list and the result log. It also has save, delete and
 * reset handlers that answer with short script snippets instead of pages. Each @Link handler
 * writes a whole response into a Txt and hands it to toPrint. The pages post a shared form named
 * jskform to other handlers, so the field names written into the HTML must match what those
 * handlers and validScheduleCheck read. The value sch_no goes out through ro.toEncode and is read
 * back by handlers that first call setDecode("sch_no"). Every page sets j_cate right before
 * getCate so the category tabs drawn by getCate line up with the fn_cate script from getScript.
 */
package org.zenterel.schedule;

import java.lang.reflect.Method;

import zenterel.platform.HtmlUtils;
import zenterel.platform.SystemChannel;
import zenterel.schedule.ScheduleGateAction;

import org.zenterel.framework.core.CoreUtils;
import org.zenterel.framework.core.DData;
import org.zenterel.framework.core.DList;
import org.zenterel.framework.core.JConfigEx;
import org.zenterel.framework.core.ValidCheck;
import org.zenterel.framework.core.hs.Txt;
import org.zenterel.framework.web.annotation.Control;
import org.zenterel.framework.web.annotation.Link;
import org.zenterel.platform.common.CommonUtils;
import org.zenterel.platform.core.DataCheck;
import org.zenterel.platform.core.PlatformUtils;
import org.zenterel.utils.DateUtils;

@Control(40)
public class ScheduleAction extends SystemChannel
{
    @Override
    public Boolean StartMethod() throws Exception
    {
        return true;
    }

    @Override
    public void FinishMethod() throws Exception
    {
    }

    @Link("/jstarkschedule/index.do")
    public void doIndex() throws Exception
    {
        // The index URL renders exactly what schedule_list.do renders, including its default tab
        // and paging behaviour.
        doScheduleList();
    }

    private String getScript()
    {
        // Builds the fn_cate browser function that the category tabs from getCate are wired to,
        // since getCate passes "fn_cate" to getTabList. Codes A, B and C go to the schedule list,
        // today list and result log. Any other code matches no branch, so the function does
        // nothing. Every page handler appends this script, so the codes here must stay in step
        // with those listed in getCate.
        Txt txt = new Txt();
        txt.a("    function fn_cate(j_cate)");
        txt.a("    {");
        txt.a("        if(j_cate==\"A\")");
        txt.a("        {");
        txt.a("            document.location = jskfn_open_url(\"/jstarkschedule/schedule_list.do\");");
        txt.a("        }");
        txt.a("        else if(j_cate==\"B\")");
        txt.a("        {");
        txt.a("            document.location = jskfn_open_url(\"/jstarkschedule/schedule_today_list.do\");");
        txt.a("        }");
        txt.a("        else if(j_cate==\"C\")");
        txt.a("        {");
        txt.a("            document.location = jskfn_open_url(\"/jstarkschedule/schedule_result_list.do\");");
        txt.a("        }");
        txt.a("    };");
        return txt.toString();
    }

    /**
     * Escapes a value for HTML text or a double-quoted attribute value. & is handled in the same
     * pass as the other characters, so an existing entity is escaped again: &amp; becomes
     * &amp;amp;. Null yields an empty string. Example: a<"b"> becomes a&lt;&quot;b&quot;&gt;.
     */
    private static String toHtml(String value)
    {
        if(value == null)
        {
            return "";
        }
        StringBuilder sb = new StringBuilder(value.length());
        for(int i=0; i<value.length(); i++)
        {
            char c = value.charAt(i);
            switch(c)
            {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    private static String toScript(String value)
    {
        if(value == null)
        {
            return "";
        }
        StringBuilder sb = new StringBuilder(value.length());
        for(int i=0; i<value.length(); i++)
        {
            char c = value.charAt(i);
            switch(c)
            {
                case '\\': sb.append("\\\\"); break;
                case '"': sb.append("\\\""); break;
                case '\'': sb.append("\\'"); break;
                case '<': sb.append("\\u003C"); break;
                case '>': sb.append("\\u003E"); break;
                case '&': sb.append("\\u0026"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * 상위 분류 Tab
     *
     */
    private String getCate()
    {
        // Each entry is a label and a code. The codes A, B and C must match the branches of
        // fn_cate in getScript, and "j_cate" names the value the tab list is built against.
        // Callers set j_cate just before calling this: A on the schedule list, add, view and
        // modify pages, B on the today list and C on the result log.
        DList catelist = new DList();
        catelist.add(new String[] { "Schedule List", "A" });
        catelist.add(new String[] { "Today Task", "B" });
        catelist.add(new String[] { "Result Log", "C" });
        return HtmlUtils.getTabList(ro, catelist, "fn_cate", "j_cate", true);
    }

    /**
     * 스케줄 입력 validation
     *
     *
     * @param action_type 저장 구분
     * @throws Exception
     */
    private boolean validScheduleCheck(int action_type) throws Exception
    {
        // Runs the checks one at a time in a fixed order, and only the first failure is reported.
        // For example, a form with an empty name and a bad hour gets only the name alert. The
        // alert script goes out through toPrint, and the method returns false after calling
        // setFailure once. action_type 10, used by the add save, also requires sch_domethod. Any
        // other value, such as the 20 passed by the modify save, skips the call-method checks.
        boolean validation = false;
        String[] range = { "Y", "N" };
        // range_hour holds "00" to "23" and range_min holds "00" to "59", built with a leading
        // zero below 10. For example, i=7 gives "07" and i=15 gives "15". A posted "7" therefore
        // fails isRange, and the add and modify forms emit option values in exactly this padded
        // format.
        String[] range_hour = new String[24];
        String[] range_min = new String[60];

        for(int i=0; i<24; i++){
            if(i<10){
                range_hour[i] = "0" + i;
            }else{
                range_hour[i] = i + "";
            }
        }

        for(int i=0; i<60; i++){
            if(i<10){
                range_min[i] = "0" + i;
            }else{
                range_min[i] = i + "";
            }
        }

        // The name is checked before everything else. Both name checks run for every action_type,
        // unlike the call-method checks below.
        if(ro.nullSpace("sch_name"))
        {
            Txt txt = new Txt();
            txt.an("<script type=\"text/javascript\">");
            txt.an("parent.parent.jskfn_alert_red('Please check to Name field.');");
            txt.an("</script>");
            toPrint(txt);
        }
        else if(!ValidCheck.isStringSize(ro.getString("sch_name"), 0, 1000))
        {
            Txt txt = new Txt();
            txt.an("<script type=\"text/javascript\">");
            txt.an("parent.parent.jskfn_alert_red('Please check to Name field size.');");
            txt.an("</script>");
            toPrint(txt);
        }

        else if(action_type==10 && ro.nullSpace("sch_domethod"))
        {
            Txt txt = new Txt();
            txt.an("<script type=\"text/javascript\">");
            txt.an("parent.parent.jskfn_alert_red('Please check to Call Method field.');");
            txt.an("</script>");
            toPrint(txt);
        }
        else if(action_type==10 && !ValidCheck.isStringSize(ro.getString("sch_domethod"), 0, 500))
        {
            Txt txt = new Txt();
            txt.an("<script type=\"text/javascript\">");
            txt.an("parent.parent.jskfn_alert_red('Please check to Call Method field size.');");
            txt.an("</script>");
            toPrint(txt);
        }

        else if(ro.equals("sch_type", "A") && (!ValidCheck.isDate(ro.getString("rp_s_date"))
                || !ValidCheck.isDate(ro.getString("rp_e_date"))
                || !ValidCheck.isRange(range_hour, ro.getString("rp_hour"))
                || !ValidCheck.isRange(range_min, ro.getString("rp_min"))))
        {
            // Type A needs valid start and end dates plus an hour and minute from the padded
            // ranges. rp_term is not looked at, which fits the form disabling that input for type
            // A. If sch_type is neither A nor B, neither type branch matches and no type fields
            // are checked at all.
            Txt txt = new Txt();
            txt.an("<script type=\"text/javascript\">");
            txt.an("parent.parent.jskfn_alert_red('Please check to Schedule type fields');");
            txt.an("</script>");
            toPrint(txt);
        }
        else if(ro.equals("sch_type", "B") && (!ValidCheck.isDate(ro.getString("rp_s_date"))
                || !ValidCheck.isDate(ro.getString("rp_e_date"))
                || !ValidCheck.isNumber(ro.getString("rp_term"))
                || !ValidCheck.isNumberSize(ro.getString("rp_term"), 1, 1440)))
        {
            // Type B needs valid start and end dates and an rp_term that is numeric and within 1
            // to 1440. 1440 is 24 times 60, the number of minutes in a day. So 30 passes, while 0
            // or 2000 fails. rp_hour and rp_min are not looked at for type B.
            Txt txt = new Txt();
            txt.an("<script type=\"text/javascript\">");
            txt.an("parent.parent.jskfn_alert_red('Please check to Schedule type fields');");
            txt.an("</script>");
            toPrint(txt);
        }

        else if(!ValidCheck.isRange(range, ro.getString("use_flag")))
        {
            // use_flag must be exactly "Y" or "N", the only values the two Use radios on the add
            // and modify forms post.
            Txt txt = new Txt();
            txt.an("<script type=\"text/javascript\">");
            txt.an("parent.parent.jskfn_alert_red('Please check to use field.');");
            txt.an("</script>");
            toPrint(txt);
        }

        else
        {
            // validation becomes true only when every check above has passed, and this is the only
            // place it is set.
            validation = true;
        }

        if(!validation)
        {
            // setFailure runs once, after the alert script has already gone out through toPrint,
            // and only on the false path.
            setFailure();
        }

        return validation;
    }


    /*****************************************************************************
     *
     *
     * // Schedule
     *
     *
     *****************************************************************************/

    /**
     * 스케줄 목록
     *
     */
    @Link("/jstarkschedule/schedule_list.do")
    public void doScheduleList() throws Exception
    {
        // The list is read with the sch_domethod and sch_name search values, which the search
        // inputs below write back so a search survives paging and sorting.
        setParamSet("ScheduleAction.doScheduleList");
        setParam(new String[] { "sch_domethod", "sch_name" });
        // j_tab defaults to A only when no value is present. An incoming j_tab is kept.
        ro.setDefault("j_tab", "A");

        ScheduleService service = ScheduleServiceFactory.getInstance();
        DList list = service.getScheduleList(ro);

        /*********************************************************************************
         * 마지막 페이지를 삭제한 경우 전 페이지로 이동
         *********************************************************************************/
        if(ro.getPage("j_page") > 1 && list.size()==0)
        {
            // Steps back exactly one page and queries again, once. For example, if page 3 comes
            // back empty, page 2 is loaded. If page 2 is empty too, the empty table and its No
            // data found row are shown. The hidden j_page input below is written from the adjusted
            // value, so the next submit stays on the page actually shown.
            ro.set("j_page", ro.getPage("j_page")-1);
            list = service.getScheduleList(ro);
        }

        Txt txt = new Txt();
        txt.a("<!DOCTYPE html>");
        txt.a("<html lang=\"ko\">");
        txt.a("<head>");
        txt.a(CommonUtils.getHeader(ro));
        txt.a("<script type=\"text/javascript\">");
        txt.a("    window.onload = function()");
        txt.a("    {");
        txt.a("        try{parent.jskfn_offloading();}catch(e){}");
        txt.a("        jskfn_resizable_table_init(\"jskid_resizable_table\", false);");
        txt.a("        jskfn_table_color(\"jskid_resizable_table\");");
        txt.a("    };");
        txt.a("    window.onerror = function(msg,url,line)");
        txt.a("    {");
        txt.a("        try{jskfn_error(msg,url,line);}catch(e){}");
        txt.a("    };");

        txt.a("    function fn_page(page_no)");
        txt.a("    {");
        txt.a("        jskfn.getId(\"j_page\").value = page_no;");
        txt.a("        document.jskform.action = jskfn_open_url(\"/jstarkschedule/schedule_list.do\");");
        txt.a("        jskfn_document(document.jskform);");
        txt.a("    };");

        txt.a("    function fn_view(sch_no)");
        txt.a("    {");
        txt.a("        document.location = jskfn_open_url(\"/jstarkschedule/schedule_view.do\")+\"?sch_no=\"+sch_no;");
        txt.a("    };");

        txt.a("    function fn_add()");
        txt.a("    {");
        txt.a("        document.location = jskfn_open_url(\"/jstarkschedule/schedule_add.do\");");
        txt.a("    };");

        txt.a("    function fn_search()");
        txt.a("    {");
        txt.a("        jskfn.getId(\"j_page\").value = \"1\";");
        txt.a("        document.jskform.action = jskfn_open_url(\"/jstarkschedule/schedule_list.do\");");
        txt.a("        jskfn_document(document.jskform);");
        txt.a("    };");

        // The current direction is written into the script through toScript and defaults to asc.
        // fn_sort flips it before submitting, whichever column is clicked. With asc shown,
        // clicking Use posts jskvar_sort=use_flag and jskvar_sort_type=desc.
        txt.a("    var jskvar_sort_type=\"" + toScript(ro.getString("jskvar_sort_type", "asc")) + "\";");
        txt.a("    function fn_sort(column)");
        txt.a("    {");
        txt.a("        if(jskvar_sort_type==\"asc\")");
        txt.a("        {");
        txt.a("            jskvar_sort_type=\"desc\";");
        txt.a("        }");
        txt.a("        else");
        txt.a("        {");
        txt.a("            jskvar_sort_type=\"asc\";");
        txt.a("        }");
        txt.a("        jskfn.getId(\"jskvar_sort\").value=column;");
        txt.a("        jskfn.getId(\"jskvar_sort_type\").value=jskvar_sort_type;");
        txt.a("        document.jskform.action = jskfn_open_url(\"/jstarkschedule/schedule_list.do\");");
        txt.a("        jskfn_document(document.jskform);");
        txt.a("    };");

        // Appending getScript supplies fn_cate for the category tabs rendered by getCate further
        // down.
        txt.a(getScript());

        txt.a("</script>");
        txt.a("</head>");
        txt.a("<body>");
        txt.a("<form name=\"jskform\" method=\"post\" action=\"\">");
        txt.a("<input name=\"jskid_submitblock\" id=\"jskid_submitblock\" style=\"display:none;\" />");
        /* fn_view / fn_page / serach에서 동일페이지로 Document 이동시 */
        txt.a("<input type=\"hidden\" name=\"j_param\" id=\"j_param\" value=\"set\" />");
        /* fn_list / fn_add로 HTML 이동시 - page정보를 reset */
        txt.a("<input type=\"hidden\" name=\"j_page\" id=\"j_page\" value=\"" + ro.getPage("j_page") + "\" />");
        /* sort 정보 */
        txt.a("<input type=\"hidden\" name=\"jskvar_sort\" id=\"jskvar_sort\" value=\"" + toHtml(ro.getString("jskvar_sort")) + "\" />");
        // The sort column and direction are echoed back through toHtml, so whatever was posted is
        // posted again on the next search or page change.
        txt.a("<input type=\"hidden\" name=\"jskvar_sort_type\" id=\"jskvar_sort_type\" value=\"" + toHtml(ro.getString("jskvar_sort_type")) + "\" />");

        txt.a("<div class=\"jskui_header\">");
        // j_cate must be set before getCate runs so the category tabs are built with A.
        ro.set("j_cate", "A");
        txt.a(getCate());
        txt.a("</div>");

        txt.a("<div class=\"jskui_main\">");
        txt.a("    <div class=\"jskui_button_bar\">");
        txt.a("    <button type=\"button\" onclick=\"fn_search(); return false;\">Search</button>");
        txt.a("    <img src=\"" + jcontext + "/web/zenterel/platform/img/jskimg_bar.gif\" alt=\"bar\" />");
        txt.a("    <button type=\"button\" onclick=\"fn_add(); return false;\">Add</button>");
        txt.a("    </div>");

        txt.a("    <div class=\"jskui_group\">");
        txt.a("    <table class=\"jskui_search jskui_nostripe_y\">");
        txt.a("    <tr>");
        txt.a("    <th width=\"100\">Name</th>");
        txt.a("    <td><input type=\"text\" name=\"sch_name\" id=\"sch_name\" value=\"" + toHtml(ro.getString("sch_name")) + "\" style=\"width:100%\" onkeydown=\"if(event.keyCode==13)fn_search();\" /></td>");
        txt.a("    <th width=\"100\">Call Method</th>");
        txt.a("    <td><input type=\"text\" name=\"sch_domethod\" id=\"sch_domethod\" value=\"" + toHtml(ro.getString("sch_domethod")) + "\" style=\"width:100%\" onkeydown=\"if(event.keyCode==13)fn_search();\" /></td>");
        txt.a("    </tr>");
        txt.a("    </table>");
        txt.a("    </div>");

        txt.a("    <div class=\"jskui_group\">");
        txt.a("    <div class=\"jskui_resizable_table\">");
        txt.a("    <table class=\"jskui_table jskui_nostripe_x\" id=\"jskid_resizable_table\">");
        txt.a("    <tr>");
        txt.a("    <th width=\"50\">No.</th>");
        txt.a("    <th>Name</th>");
        txt.a("    <th>Call Method</th>");
        // Only Use and Add Date are sortable. Each header passes its column name to fn_sort and
        // gets its marker from HtmlUtils.sort.
        txt.a("    <th width=\"100\"><a onclick=\"fn_sort('use_flag'); return false;\">Use" + HtmlUtils.sort(ro, "use_flag") + "</a></th>");
        txt.a("    <th width=\"150\"><a onclick=\"fn_sort('a_date'); return false;\">Add Date" + HtmlUtils.sort(ro, "a_date") + "</a></th>");
        txt.a("    </tr>");
        // Rows with use_flag N get the grey #EDEDED, which is stored in jskui_bgcolor and passed
        // to jskfn_bgcolor on mouseout. All other rows get an empty colour, so the same variable
        // is reset on every row.
        String i_color = "";
        while(list.next())
        {
            if(list.equals("use_flag", "N")){
                i_color = "#EDEDED";
            }
            else{
                i_color = "";
            }

            // The whole row is clickable and passes sch_no through ro.toEncode to fn_view. The
            // view, modify and delete handlers call setDecode("sch_no") before reading it, so the
            // two calls must stay paired.
            txt.a("    <tr onmouseover=\"jskfn_tr_mouseover(this);\" onclick=\"fn_view('" + ro.toEncode(list.getString("sch_no")) + "');\" onmouseout=\"jskfn_bgcolor(this, '" + i_color + "');\" style=\"cursor:pointer\" jskui_bgcolor=\"" + i_color + "\">");
            txt.a("    <td>" + list.getCountDesc() + "</td>");
            txt.a("    <td>" + toHtml(list.getString("sch_name")) + "</td>");
            txt.a("    <td class=\"jskui_left\">" + toHtml(list.getString("sch_domethod")) + "</td>");
            txt.a("    <td>" + list.getString("use_flag") + "</td>");
            txt.a("    <td>" + PlatformUtils.toTimezoneType1(list.getString("a_date")) + "</td>");
            txt.a("    </tr>");
        }

        // The No data found row spans 5 columns to match the five header cells, and it is written
        // only when the list has no rows.
        if(list.isNull())
        {
            txt.a("    <tr>");
            txt.a("        <td colspan=\"5\">No data found.</td>");
            txt.a("    </tr>");
        }

        txt.a("    </table>");
        txt.a("    </div>");
        txt.a("    </div>");

        txt.a("    <div class=\"jskui_group jskui_center\">" + HtmlUtils.getPageList(list) + "</div>");
        txt.a("</div>");
        txt.a("</form>");
        txt.a("</body>");
        txt.a("</html>");
        toPrint(txt);
    }

    /**
     * 스케줄 등록
     *
     *
     */
    @Link("/jstarkschedule/schedule_add.do")
    public void doScheduleAdd() throws Exception
    {
        // getMethods returns every public method of ScheduleGateAction, including inherited ones,
        // in no guaranteed order. So the options below may come out in a different order from run
        // to run.
        Method[] methods = ScheduleGateAction.class.getMethods();

        Txt txt = new Txt();
        txt.a("<!DOCTYPE html>");
        txt.a("<html lang=\"ko\">");
        txt.a("<head>");
        txt.a(CommonUtils.getHeader(ro));
        txt.a("<script type=\"text/javascript\">");
        txt.a("    window.onload = function()");
        txt.a("    {");
        txt.a("        try{parent.jskfn_offloading();}catch(e){}");
        // Calling fn_sch_type('A') on load matches the initially checked type A radio, so rp_term
        // starts disabled and is not posted unless type B is chosen.
        txt.a("        fn_sch_type('A');");
        txt.a("    };");
        txt.a("    window.onerror = function(msg,url,line)");
        txt.a("    {");
        txt.a("        try{jskfn_error(msg,url,line);}catch(e){}");
        txt.a("    };");

        txt.a("    function fn_list()");
        txt.a("    {");
        txt.a("        document.jskform.action = jskfn_open_url(\"/jstarkschedule/schedule_list.do\");");
        txt.a("        jskfn_document(document.jskform);");
        txt.a("    };");

        txt.a("    function fn_save()");
        txt.a("    {");
        txt.a("        document.jskform.action = jskfn_open_url(\"/jstarkschedule/schedule_add_save.do\");");
        txt.a("        jskfn_submit(document.jskform);");
        txt.a("    };");

        // Browsers do not submit disabled inputs. Type A therefore posts no rp_term, and type B
        // posts no rp_hour or rp_min. validScheduleCheck checks only the fields each type actually
        // sends.
        txt.a("    function fn_sch_type(flag)");
        txt.a("    {");
        txt.a("        if(flag==\"A\")");
        txt.a("        {");
        txt.a("            jskfn.getId(\"rp_s_date\").disabled=false;");
        txt.a("            jskfn.getId(\"rp_e_date\").disabled=false;");
        txt.a("            jskfn.getId(\"rp_hour\").disabled=false;");
        txt.a("            jskfn.getId(\"rp_min\").disabled=false;");
        txt.a("            jskfn.getId(\"rp_term\").disabled=true;");
        txt.a("        }");
        txt.a("        else if(flag==\"B\")");
        txt.a("        {");
        txt.a("            jskfn.getId(\"rp_s_date\").disabled=false;");
        txt.a("            jskfn.getId(\"rp_e_date\").disabled=false;");
        txt.a("            jskfn.getId(\"rp_hour\").disabled=true;");
        txt.a("            jskfn.getId(\"rp_min\").disabled=true;");
        txt.a("            jskfn.getId(\"rp_term\").disabled=false;");
        txt.a("        } ");
        txt.a("    };");

        txt.a("    function jskfn_calendar()");
        txt.a("    {");
        txt.a("        jskfn_calendar_link(2,jskvar_calendar_name,\"rp_s_date\",\"rp_e_date\");");
        txt.a("    };");

        txt.a(getScript());

        // fn_tab has an empty body, so any call to it does nothing on this single-tab form.
        txt.a("    function fn_tab(j_tab)");
        txt.a("    {");
        txt.a("    };");
        txt.a("</script>");
        txt.a("</head>");
        txt.a("<body>");
        txt.a("<form name=\"jskform\" method=\"post\" action=\"\">");
        txt.a("<input name=\"jskid_submitblock\" id=\"jskid_submitblock\" style=\"display:none;\" />");
        txt.a("<input type=\"hidden\" name=\"j_unique\" id=\"j_unique\" value=\"" + ro.setUnique() + "\" />");
        txt.a("<div class=\"jskui_header\">");
        ro.set("j_cate", "A");
        txt.a(getCate());
        txt.a("</div>");

        txt.a("<div class=\"jskui_main\">");
        // j_tab is forced to A here, so the one tab in the list, Add Schedule with code A, is
        // built against A.
        ro.set("j_tab", "A");
        DList tablist = new DList();
        tablist.add(new String[] { "Add Schedule", "A" });
        txt.a(HtmlUtils.getTabList(ro, tablist, true));

        txt.a("    <div class=\"jskui_button_bar\">");
        txt.a("    <button type=\"button\" onclick=\"fn_save(); return false;\">Save</button>");
        txt.a("    <img src=\"" + jcontext + "/web/zenterel/platform/img/jskimg_bar.gif\" alt=\"bar\" />");
        txt.a("    <button type=\"button\" onclick=\"fn_list(); return false;\">Cancel</button>");
        txt.a("    </div>");

        txt.a("    <div class=\"jskui_group\">");
        txt.a("    <table class=\"jskui_table jskui_nostripe_y\">");
        /* Name */
        txt.a("    <tr>");
        txt.a("    <th width=\"120\" class=\"jskui_left\">Name <div class=\"jskui_required\" title=\"Required field\"></div></th>");
        txt.a("    <td colspan=\"3\"><input type=\"text\" name=\"sch_name\" id=\"sch_name\" value=\"\" maxlength=\"100\" style=\"width:100%\" /></td>");
        txt.a("    </tr>");

        /* Call Method */
        txt.a("    <tr>");
        txt.a("    <th width=\"120\" class=\"jskui_left\">Call Method<div class=\"jskui_required\" title=\"Required field\"></div></th>");
        txt.a("    <td class=\"jskui_left\" colspan=\"3\"><select name=\"sch_domethod\" id=\"sch_domethod\">");
        // The leading blank option leaves no method chosen, so a save without a choice reaches the
        // call-method check in validScheduleCheck(10).
        txt.a("<option value=\"\"></option>");
        for(int i=0; i<methods.length; i++)
        {
            // Only methods that carry @Link and whose names start with "do" become options. For
            // each one only the first path in the annotation value is used, prefixed with
            // jcontext. The option value and its label are the same string, and that string is
            // what is posted as sch_domethod.
            Link elementLink = methods[i].getAnnotation(Link.class);

            if(elementLink != null)
            {
                if(methods[i].getName().startsWith("do"))
                {
                    String[] links =  elementLink.value();
                    txt.a("<option value=\"" + jcontext + links[0] + "\">" + jcontext + links[0] + "</option>");
                }
            }
        }
        txt.a("    </select></td>");
        txt.a("    </tr>");

        /* Type */
        txt.a("    <tr>");
        txt.a("    <th class=\"jskui_left\" rowspan=\"2\">Type <div class=\"jskui_required\" title=\"Required field\"></div></th>");
        txt.a("    <td class=\"jskui_left\" width=\"30\">");
        txt.a("    <input type=\"radio\" name=\"sch_type\" id=\"sch_type_1\" value=\"A\" class=\"jskui_style_radio\" onclick=\"fn_sch_type('A');\" checked=\"checked\" />");
        txt.a("    <label for=\"sch_type_1\" class=\"jskui_style_radio_label\"></label>");
        txt.a("    </td>");
        txt.a("    <td class=\"jskui_left\" rowspan=\"2\" width=\"230\">");
        // Both dates default to today in yyyy-MM-dd form. The fields are read-only and open the
        // calendar on click, and fn_sch_type never disables them for types A and B.
        txt.a("    <input type=\"text\" name=\"rp_s_date\" id=\"rp_s_date\" value=\"" + DateUtils.getTime("yyyy-MM-dd") + "\" class=\"jskui_calendar_style\" onclick=\"jskfn_calendar_init(this);\" readonly=\"readonly\" />" +
                   "~" +
                   "<input type=\"text\" name=\"rp_e_date\" id=\"rp_e_date\" value=\"" + DateUtils.getTime("yyyy-MM-dd") + "\" class=\"jskui_calendar_style\" onclick=\"jskfn_calendar_init(this);\" readonly=\"readonly\" />");
        txt.a("    </td>");
        txt.a("    <td class=\"jskui_left\">");
        txt.a("        at <select name=\"rp_hour\" id=\"rp_hour\">");

        // Option values are zero-padded, "00" to "23", to match range_hour in validScheduleCheck. The
        // minute loop below does the same for "00" to "59". Changing the format here breaks
        // validation.
        for(int i=0; i<24; i++){
            if(i<10){
                // Hour values below 10 get a leading zero here, for example "05".
                txt.a("<option value=\"0" + i + "\">0" + i + "</option>");
            }else{
                txt.a("<option value=\"" + i + "\">" + i + "</option>");
            }
        }

        txt.a("        </select> Hour <select name=\"rp_min\" id=\"rp_min\">");

        for(int i=0; i<60; i++){
            if(i<10){
                // Minute values below 10 get a leading zero here, for example "09", so they match
                // range_min.
                txt.a("<option value=\"0" + i + "\">0" + i + "</option>");
            }else{
                txt.a("<option value=\"" + i + "\">" + i + "</option>");
            }
        }

        txt.a("        </select> Minute");
        txt.a("    </td> ");
        txt.a("    </tr>");

        txt.a("    <tr>");
        txt.a("    <td class=\"jskui_left\">");
        txt.a("    <input type=\"radio\" name=\"sch_type\" id=\"sch_type_2\" value=\"B\" class=\"jskui_style_radio\" onclick=\"fn_sch_type('B');\" />");
        txt.a("    <label for=\"sch_type_2\" class=\"jskui_style_radio_label\"></label>");
        txt.a("    </td>");
        txt.a("    <td class=\"jskui_left\">");
        txt.a("        <input type=\"text\" name=\"rp_term\" id=\"rp_term\" style=\"width:30px\" /> Minute repetitive");
        txt.a("    </td> ");
        txt.a("    </tr>");
        /* Use */
        txt.a("    <tr>");
        txt.a("    <th class=\"jskui_left\">Use</th>");
        txt.a("    <td class=\"jskui_left\" colspan=\"3\">");
        // Use defaults to Yes, so a fresh form posts use_flag=Y unless No is picked.
        txt.a("    <input type=\"radio\" name=\"use_flag\" id=\"use_flag_1\" value=\"Y\" class=\"jskui_style_radio\" checked=\"checked\" />");
        txt.a("    <label for=\"use_flag_1\" class=\"jskui_style_radio_label\">Yes</label>");
        txt.a("    &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;");
        txt.a("    <input type=\"radio\" name=\"use_flag\" id=\"use_flag_2\" value=\"N\" class=\"jskui_style_radio\" />");
        txt.a("    <label for=\"use_flag_2\" class=\"jskui_style_radio_label\">No</label>");
        txt.a("    </td> ");
        txt.a("    </tr>");

        txt.a("    </table>");
        txt.a("    </div>");

        txt.a("</div>");

        txt.a("</form>");
        txt.a("</body>");
        txt.a("</html>");
        toPrint(txt);
    }

    /**
     * 스케줄 등록 저장
     *
     *
     */
    @Link("/jstarkschedule/schedule_add_save.do")
    public void doScheduleAddSave() throws Exception
    {
        // When the check fails, validScheduleCheck has already printed its alert, so nothing more is
        // written here. On success the parent frame reloads the list with j_param=init.
        if(validScheduleCheck(10))
        {
            // setScheduleInsert runs only after validScheduleCheck(10) returns true, so an invalid
            // form writes nothing.
            ScheduleService service = ScheduleServiceFactory.getInstance();
            service.setScheduleInsert(ro);
            Txt txt = new Txt();
            txt.an("<script type=\"text/javascript\">");
            txt.an("parent.parent.jskfn_alert('The data has been saved.');");
            // The alert goes to parent.parent while the list reload targets parent. Both run from
            // the script block printed into this response.
            txt.an("parent.location='" + CoreUtils.getContext() + "/jstarkschedule/schedule_list.do?j_param=init';");
            txt.an("</script>");
            toPrint(txt);
        }
    }

    /**
     * 스케줄 정보
     *
     *
     */
    @Link("/jstarkschedule/schedule_view.do")
    public void doScheduleView() throws Exception
    {
        // setDecode("sch_no") must run before getScheduleInfo, because the list built the fn_view
        // link with ro.toEncode.
        setDecode("sch_no");

        ScheduleService service = ScheduleServiceFactory.getInstance();
        DData data = service.getScheduleInfo(ro);
        // j_tab picks the body: A shows basic information with the action buttons, D shows the run
        // log and H shows the change information. Any other value renders the header and tab list
        // with no body.
        ro.setDefault("j_tab", "A");

        Txt txt = new Txt();
        txt.a("<!DOCTYPE html>");
        txt.a("<html lang=\"ko\">");
        txt.a("<head>");
        txt.a(CommonUtils.getHeader(ro));
        txt.a("<script type=\"text/javascript\">");
        txt.a("    window.onload = function()");
        txt.a("    {");
        txt.a("        try{parent.jskfn_offloading();}catch(e){}");
        txt.a("        jskfn_resizable_table_init(\"jskid_resizable_table\", false);");
        txt.a("    };");
        txt.a("    window.onerror = function(msg,url,line)");
        txt.a("    {");
        txt.a("        try{jskfn_error(msg,url,line);}catch(e){}");
        txt.a("    };");

        txt.a("    function fn_list()");
        txt.a("    {");
        txt.a("        document.jskform.action = jskfn_open_url(\"/jstarkschedule/schedule_list.do\");");
        txt.a("        jskfn_document(document.jskform);");
        txt.a("    };");

        txt.a("    function fn_tab(j_tab)");
        txt.a("    {");
        // Switching tabs reloads this page through the query string, carrying the record's sch_no
        // through ro.toEncode and the chosen tab code.
        txt.a("        document.location = jskfn_open_url(\"/jstarkschedule/schedule_view.do\")+\"?sch_no=" + ro.toEncode(data.getString("sch_no")) + "&j_tab=\"+j_tab;");
        txt.a("    };");

        txt.a("    function fn_modify()");
        txt.a("    {");
        txt.a("        document.jskform.action = jskfn_open_url(\"/jstarkschedule/schedule_modify.do\");");
        txt.a("        jskfn_document(document.jskform);");
        txt.a("    };");

        txt.a("    function fn_delete()");
        txt.a("    {");
        // Deletion goes through the parent frame's confirm dialog, with fn_delete_save passed as
        // the callback that submits the form.
        txt.a("        parent.jskfn_confirm(\"Are you sure you want to delete?\", fn_delete_save);");
        txt.a("    };");

        txt.a("    function fn_delete_save()");
        txt.a("    {");
        txt.a("        document.jskform.action = jskfn_open_url(\"/jstarkschedule/schedule_delete_save.do\");");
        txt.a("        jskfn_submit(document.jskform);");
        txt.a("    };");

        txt.a("    function fn_page(page_no)");
        txt.a("    {");
        txt.a("        jskfn.getId(\"j_page\").value = page_no;");
        txt.a("        document.jskform.action = jskfn_open_url(\"/jstarkschedule/schedule_view.do\");");
        txt.a("        jskfn_document(document.jskform);");
        txt.a("    };");

        txt.a("    function fn_run()");
        txt.a("    {");
        // The Execute button opens jcontext followed by the stored sch_domethod in a new window.
        // The URL passes through toScript because it sits inside a single-quoted literal.
        txt.a("        window.open('" + toScript(jcontext + data.getString("sch_domethod")) +"');");
        txt.a("    };");

        txt.a(getScript());

        txt.a("</script>");
        txt.a("</head>");
        txt.a("<body>");
        txt.a("<form name=\"jskform\" method=\"post\" action=\"\">");
        txt.a("<input name=\"jskid_submitblock\" id=\"jskid_submitblock\" style=\"display:none;\" />");
        txt.a("<input type=\"hidden\" name=\"j_tab\" id=\"j_tab\" value=\"" + toHtml(ro.getString("j_tab")) + "\" />");
        // The hidden sch_no is written through ro.toEncode, so the modify and delete handlers,
        // which call setDecode("sch_no"), receive it in the same form the list links use.
        txt.a("<input type=\"hidden\" name=\"sch_no\" id=\"sch_no\" value=\"" + ro.toEncode(data.getString("sch_no")) + "\" />");

        txt.a("<div class=\"jskui_header\">");
        ro.set("j_cate", "A");
        txt.a(getCate());
        txt.a("</div>");

        txt.a("<div class=\"jskui_main\">");
        DList tablist = new DList();
        tablist.add(new String[] { "Basic Information", "A" });
        tablist.add(new String[] { "Log", "D" });
        tablist.add(new String[] { "Change Information", "H" });
        txt.a(HtmlUtils.getTabList(ro, tablist, true));

        // The button bar and the details table below are guarded by the same j_tab test. So
        // Execute, Modify and Delete appear only on the Basic Information tab.
        if(ro.equals("j_tab", "A")){
            txt.a("    <div class=\"jskui_button_bar\">");
            txt.a("    <button type=\"button\" onclick=\"fn_run(); return false;\">Execute</button>");
            txt.a("    <img src=\"" + jcontext + "/web/zenterel/platform/img/jskimg_bar.gif\" alt=\"bar\" />");
            txt.a("    <button type=\"button\" onclick=\"fn_modify(); return false;\">Modify</button>");
            txt.a("    <button type=\"button\" onclick=\"fn_delete(); return false;\">Delete</button>");
            txt.a("    <img src=\"" + jcontext + "/web/zenterel/platform/img/jskimg_bar.gif\" alt=\"bar\" />");
            txt.a("    <button type=\"button\" onclick=\"fn_list(); return false;\">List</button>");
            txt.a("    </div>");
        }

        if(ro.equals("j_tab", "A"))
        {
            txt.a("    <div class=\"jskui_group\">");
            txt.a("    <table class=\"jskui_table jskui_nostripe_y\">");
            /* Name */
            txt.a("    <tr>");
            txt.a("    <th width=\"120\" class=\"jskui_left\">Name</th>");
            txt.a("    <td class=\"jskui_left\">" + toHtml(data.getString("sch_name")) + "</td>");
            txt.a("    </tr>");

            /* Call Method */
            txt.a("    <tr>");
            txt.a("    <th width=\"120\" class=\"jskui_left\">Call Method</th>");
            txt.a("    <td class=\"jskui_left\">" + toHtml(data.getString("sch_domethod")) + "</td>");
            txt.a("    </tr>");

            /* Type */
            txt.a("    <tr height=\"55\">");
            txt.a("    <th class=\"jskui_left\">Type</th>");
            txt.a("    <td class=\"jskui_left\">");

            // Type A shows the date range and the run time, and type B shows the date range and
            // the repeat interval in minutes. Any other sch_type leaves the cell empty.
            if(data.equals("sch_type", "A"))
            {
                txt.a(data.getString("rp_s_date") + " ~ " + data.getString("rp_e_date"));
                txt.a("<br />" + data.getString("rp_hour") + " Hour " + data.getString("rp_min") + " Minute");
            }
            else if(data.equals("sch_type", "B"))
            {
                txt.a(data.getString("rp_s_date") + " ~ " + data.getString("rp_e_date"));
                txt.a("<br />" + data.getString("rp_term") + " Minute repetitive");
            }

            txt.a("    </td> ");
            txt.a("    </tr>");
            /* Use */
            txt.a("    <tr>");
            txt.a("    <th class=\"jskui_left\">Use</th>");
            txt.a("    <td class=\"jskui_left\">" + data.getString("use_flag") + "</td> ");
            txt.a("    </tr>");

            txt.a("    </table>");
            txt.a("    </div>");


        }
        else if(ro.equals("j_tab", "D"))
        {
            // The Log tab reads from getScheduleResultList, the same service call the result log
            // page uses, and steps back one page when the requested page comes back empty.
            DList list = service.getScheduleResultList(ro);

            /*********************************************************************************
             * 마지막 페이지를 삭제한 경우 전 페이지로 이동
             *********************************************************************************/
            if(ro.getPage("j_page") > 1 && list.size()==0)
            {
                ro.set("j_page", ro.getPage("j_page")-1);
                list = service.getScheduleResultList(ro);
            }

            // The j_page input that fn_page fills is written only on this tab, so fn_page works
            // only while the Log tab is shown.
            txt.a("<input type=\"hidden\" name=\"j_param\" id=\"j_param\" value=\"set\" />");
            txt.a("<input type=\"hidden\" name=\"j_page\" id=\"j_page\" value=\"" + ro.getPage("j_page") + "\" />");
            txt.a("<input type=\"hidden\" name=\"sch_no\" id=\"sch_no\" value=\"" + toHtml(ro.getString("sch_no")) + "\" />");
            txt.a("    <div class=\"jskui_group\">");
            txt.a("    <div class=\"jskui_resizable_table\">");
            txt.a("    <table class=\"jskui_table jskui_nostripe_x\" id=\"jskid_resizable_table\">");
            txt.a("    <tr>");
            txt.a("    <th width=\"50\">No.</th>");
            txt.a("    <th width=\"300\">Name</th>");
            txt.a("    <th width=\"200\">Call Method</th>");
            txt.a("    <th width=\"150\">Start Date</th>");
            txt.a("    <th width=\"150\">End Date</th>");
            txt.a("    <th width=\"100\">Run Time</th>");
            txt.a("    <th>Message</th>");
            txt.a("    </tr>");
            while(list.next())
            {
                txt.a("    <tr onmouseover=\"jskfn_tr_mouseover(this);\" onmouseout=\"jskfn_tr_mouseout(this);\">");
                txt.a("    <td>" + list.getCountDesc() + "</td>");
                txt.a("    <td>" + toHtml(list.getString("sch_name")) + "</td>");
                txt.a("    <td class=\"jskui_left\">" + toHtml(list.getString("sch_domethod")) + "</td>");
                txt.a("    <td>" + list.getString("s_date") + "</td>");
                txt.a("    <td>" + list.getString("e_date") + "</td>");
                txt.a("    <td>" + list.getString("sch_time") + "</td>");
                txt.a("    <td class=\"jskui_left\">" + toHtml(list.getString("sch_msg")) + "</td>");
                txt.a("    </tr>");
            }

            if(list.isNull())
            {
                txt.a("    <tr>");
                // colspan 7 matches the seven header cells of the log table.
                txt.a("        <td colspan=\"7\">No data found.</td>");
                txt.a("    </tr>");
            }

            txt.a("    </table>");
            txt.a("    </div>");
            txt.a("    </div>");

            txt.a("    <div class=\"jskui_group jskui_center\">" + HtmlUtils.getPageList(list) + "</div>");
        }
        else if(ro.equals("j_tab", "H"))
        {
            // The change tab always shows the add date and add user. The modify user row stays
            // blank when c_user is empty, although its date is still printed.
            DData changedata = service.getScheduleChangeInfo(ro);

            txt.a("    <div class=\"jskui_group\">");
            txt.a("        <table class=\"jskui_table jskui_nostripe_y\">");
            /* Input Date Time */
            txt.a("        <tr>");
            txt.a("        <th width=\"120\" class=\"jskui_left\">Add Date</th>");
            txt.a("        <td class=\"jskui_left\">");
            txt.a("            " + PlatformUtils.toTimezoneType1(changedata.getString("a_date")));
            txt.a("        </td>");
            txt.a("        </tr>");
            /* Input User Info */
            txt.a("        <tr>");
            txt.a("        <th class=\"jskui_left\">Add User</th>");
            txt.a("        <td class=\"jskui_left\">");
            txt.a("            " + toHtml(changedata.getString("a_user")) + " (" + toHtml(changedata.getString("a_name")) + ")");
            txt.a("        </td> ");
            txt.a("        </tr>");
            txt.a("        </table>");

            txt.a("    <div class=\"jskui_br\"></div>");

            txt.a("        <table class=\"jskui_table jskui_nostripe_y\">");
            /* Modify Date Time */
            txt.a("        <tr>");
            txt.a("        <th width=\"120\" class=\"jskui_left\">Modify Date</th>");
            txt.a("        <td class=\"jskui_left\">");
            txt.a("            " + PlatformUtils.toTimezoneType1(changedata.getString("c_date")));
            txt.a("        </td>");
            txt.a("        </tr>");
            /* Modify User Info */
            txt.a("        <tr>");
            txt.a("        <th class=\"jskui_left\">Modify User</th>");
            txt.a("        <td class=\"jskui_left\">");
            if(!changedata.nullString("c_user"))
            {
                txt.a("            " + toHtml(changedata.getString("c_user")) + " (" + toHtml(changedata.getString("c_name")) + ")");
            }
            txt.a("        </td> ");
            txt.a("        </tr>");
            txt.a("        </table>");
            txt.a("    </div>");
        }

        txt.a("</div>");

        txt.a("</form>");
        txt.a("</body>");
        txt.a("</html>");
        toPrint(txt);
    }

    /**
     * 스케줄 수정
     *
     *
     */
    @Link("/jstarkschedule/schedule_modify.do")
    public void doScheduleModify() throws Exception
    {
        // setDecode runs before getScheduleInfo for the same reason as on the view page, since the
        // view writes sch_no through ro.toEncode.
        setDecode("sch_no");
        ScheduleService service = ScheduleServiceFactory.getInstance();
        DData data = service.getScheduleInfo(ro);

        // The stored sch_type drives the whole form. It picks which radio is checked, which inputs
        // fn_sch_type enables on load, and whether the stored dates or today's date fill the date
        // fields. A value other than A or B checks no radio and leaves every input enabled,
        // because fn_sch_type matches no branch.
        String sch_type = data.getString("sch_type");

        Txt txt = new Txt();
        txt.a("<!DOCTYPE html>");
        txt.a("<html lang=\"ko\">");
        txt.a("<head>");
        txt.a(CommonUtils.getHeader(ro));
        txt.a("<script type=\"text/javascript\">");
        txt.a("    window.onload = function()");
        txt.a("    {");
        txt.a("        try{parent.jskfn_offloading();}catch(e){}");
        txt.a("        fn_sch_type('" + toScript(sch_type) + "');");
        txt.a("    };");
        txt.a("    window.onerror = function(msg,url,line)");
        txt.a("    {");
        txt.a("        try{jskfn_error(msg,url,line);}catch(e){}");
        txt.a("    };");

        txt.a("    function fn_cancel()");
        txt.a("    {");
        txt.a("        document.jskform.action = jskfn_open_url(\"/jstarkschedule/schedule_view.do\");");
        txt.a("        jskfn_document(document.jskform);");
        txt.a("    };");

        txt.a("    function fn_save()");
        txt.a("    {");
        txt.a("        document.jskform.action = jskfn_open_url(\"/jstarkschedule/schedule_modify_save.do\");");
        txt.a("        jskfn_submit(document.jskform);");
        txt.a("    };");

        txt.a("    function fn_sch_type(flag)");
        txt.a("    {");
        txt.a("        if(flag==\"A\")");
        txt.a("        {");
        txt.a("            jskfn.getId(\"rp_s_date\").disabled=false;");
        txt.a("            jskfn.getId(\"rp_e_date\").disabled=false;");
        txt.a("            jskfn.getId(\"rp_hour\").disabled=false;");
        txt.a("            jskfn.getId(\"rp_min\").disabled=false;");
        txt.a("            jskfn.getId(\"rp_term\").disabled=true;");
        txt.a("        }");
        txt.a("        else if(flag==\"B\")");
        txt.a("        {");
        txt.a("            jskfn.getId(\"rp_s_date\").disabled=false;");
        txt.a("            jskfn.getId(\"rp_e_date\").disabled=false;");
        txt.a("            jskfn.getId(\"rp_hour\").disabled=true;");
        txt.a("            jskfn.getId(\"rp_min\").disabled=true;");
        txt.a("            jskfn.getId(\"rp_term\").disabled=false;");
        txt.a("        } ");
        txt.a("    };");

        txt.a("    function jskfn_calendar()");
        txt.a("    {");
        txt.a("        jskfn_calendar_link(2,jskvar_calendar_name,\"rp_s_date\",\"rp_e_date\");");
        txt.a("    };");

        txt.a(getScript());

        // fn_tab has an empty body, as on the add form, because this page has only the Modify
        // Schedule tab.
        txt.a("    function fn_tab(j_tab)");
        txt.a("    {");
        txt.a("    };");
        txt.a("</script>");
        txt.a("</head>");
        txt.a("<body>");
        txt.a("<form name=\"jskform\" method=\"post\" action=\"\">");
        txt.a("<input name=\"jskid_submitblock\" id=\"jskid_submitblock\" style=\"display:none;\" />");
        txt.a("<input type=\"hidden\" name=\"j_unique\" id=\"j_unique\" value=\"" + ro.setUnique() + "\" />");
        // sch_no is posted back through ro.toEncode, and both the cancel target and the modify
        // save call setDecode("sch_no").
        txt.a("<input type=\"hidden\" name=\"sch_no\" id=\"sch_no\" value=\"" + ro.toEncode(data.getString("sch_no")) + "\" />");

        txt.a("<div class=\"jskui_header\">");
        ro.set("j_cate", "A");
        txt.a(getCate());
        txt.a("</div>");

        txt.a("<div class=\"jskui_main\">");
        ro.set("j_tab", "A");
        DList tablist = new DList();
        tablist.add(new String[] { "Modify Schedule", "A" });
        txt.a(HtmlUtils.getTabList(ro, tablist, true));

        txt.a("    <div class=\"jskui_button_bar\">");
        txt.a("    <button type=\"button\" onclick=\"fn_save(); return false;\">Save</button>");
        txt.a("    <img src=\"" + jcontext + "/web/zenterel/platform/img/jskimg_bar.gif\" alt=\"bar\" />");
        txt.a("    <button type=\"button\" onclick=\"fn_cancel(); return false;\">Cancel</button>");
        txt.a("    </div>");

        txt.a("    <div class=\"jskui_group\">");
        txt.a("    <table class=\"jskui_table jskui_nostripe_y\">");
        /* Name */
        txt.a("    <tr>");
        txt.a("    <th width=\"120\" class=\"jskui_left\">Name <div class=\"jskui_required\" title=\"Required field\"></div></th>");
        txt.a("    <td colspan=\"3\"><input type=\"text\" name=\"sch_name\" id=\"sch_name\" value=\"" + toHtml(data.getString("sch_name")) + "\" maxlength=\"100\" style=\"width:100%\" /></td>");
        txt.a("    </tr>");

        /* Call Method */
        txt.a("    <tr>");
        txt.a("    <th width=\"120\" class=\"jskui_left\">Call Method</th>");
        // The call method is shown as text with no input, so it cannot be changed here. That is
        // why the modify save calls validScheduleCheck with 20.
        txt.a("    <td class=\"jskui_left\" colspan=\"3\">" + toHtml(data.getString("sch_domethod")) + "</td>");
        txt.a("    </tr>");

        /* Type */
        txt.a("    <tr>");
        txt.a("    <th class=\"jskui_left\" rowspan=\"2\">Type <div class=\"jskui_required\" title=\"Required field\"></div></th>");
        txt.a("    <td class=\"jskui_left\" width=\"30\">");
        txt.a("    <input type=\"radio\" name=\"sch_type\" id=\"sch_type_1\" value=\"A\" class=\"jskui_style_radio\" " + ("A".equals(sch_type) ? " checked=\"checked\" " : "") + " onclick=\"fn_sch_type('A');\" />");
        txt.a("    <label for=\"sch_type_1\" class=\"jskui_style_radio_label\"></label>");
        txt.a("    </td>");
        txt.a("    <td class=\"jskui_left\" rowspan=\"2\" width=\"230\">");
        // Stored dates are shown only for types A and B. Otherwise both fields fall back to today
        // in yyyy-MM-dd form, as on the add form.
        if("A".equals(sch_type) || "B".equals(sch_type)){
            txt.a("    <input type=\"text\" name=\"rp_s_date\" id=\"rp_s_date\" value=\"" + data.getString("rp_s_date") + "\" class=\"jskui_calendar_style\" onclick=\"jskfn_calendar_init(this);\" readonly=\"readonly\" />" +
                   "~" +
                   "<input type=\"text\" name=\"rp_e_date\" id=\"rp_e_date\" value=\"" + data.getString("rp_e_date") + "\" class=\"jskui_calendar_style\" onclick=\"jskfn_calendar_init(this);\" readonly=\"readonly\" />");
        }else{
            txt.a("    <input type=\"text\" name=\"rp_s_date\" id=\"rp_s_date\" value=\"" + DateUtils.getTime("yyyy-MM-dd") + "\" class=\"jskui_calendar_style\" onclick=\"jskfn_calendar_init(this);\" readonly=\"readonly\" />" +
                   "~" +
                   "<input type=\"text\" name=\"rp_e_date\" id=\"rp_e_date\" value=\"" + DateUtils.getTime("yyyy-MM-dd") + "\" class=\"jskui_calendar_style\" onclick=\"jskfn_calendar_init(this);\" readonly=\"readonly\" />");
        }
        txt.a("    </td>");
        txt.a("    <td class=\"jskui_left\">");
        txt.a("        at <select name=\"rp_hour\" id=\"rp_hour\">");

        for(int i=0; i<24; i++){
            if(i<10){
                // An option is marked selected when the stored rp_hour equals the padded text. A
                // stored "07" selects the eighth option. A stored value in any other format
                // matches nothing, and the browser then shows the first option, "00". The minute
                // loop below behaves the same way.
                txt.a("<option value=\"0" + i + "\" " + (data.equals("rp_hour", "0" + i) ? " selected=\"selected\" " : "") + ">0" + i + "</option>");
            }else{
                txt.a("<option value=\"" + i + "\" " + (data.equals("rp_hour", i + "") ? " selected=\"selected\" " : "") + ">" + i + "</option>");
            }
        }

        txt.a("        </select> Hour <select name=\"rp_min\" id=\"rp_min\">");

        for(int i=0; i<60; i++){
            if(i<10){
                txt.a("<option value=\"0" + i + "\" " + (data.equals("rp_min", "0" + i) ? " selected=\"selected\" " : "") + ">0" + i + "</option>");
            }else{
                txt.a("<option value=\"" + i + "\" " + (data.equals("rp_min", i + "") ? " selected=\"selected\" " : "") + ">" + i + "</option>");
            }
        }

        txt.a("        </select> Minute");
        txt.a("    </td> ");
        txt.a("    </tr>");

        txt.a("    <tr>");
        txt.a("    <td class=\"jskui_left\">");
        txt.a("    <input type=\"radio\" name=\"sch_type\" id=\"sch_type_2\" value=\"B\" class=\"jskui_style_radio\" " + ("B".equals(sch_type) ? " checked=\"checked\" " : "") + " onclick=\"fn_sch_type('B');\" />");
        txt.a("    <label for=\"sch_type_2\" class=\"jskui_style_radio_label\"></label>");
        txt.a("    </td>");
        txt.a("    <td class=\"jskui_left\">");
        // rp_term is filled only when its integer value is above 0. So a type A record, or a
        // stored 0, shows an empty box.
        txt.a("        <input type=\"text\" name=\"rp_term\" id=\"rp_term\" style=\"width:30px\" value='" +  ((data.getInt("rp_term")>0)?data.getString("rp_term"):"") + "' /> Minute repetitive");
        txt.a("    </td> ");
        txt.a("    </tr>");
        /* Use */
        txt.a("    <tr>");
        txt.a("    <th class=\"jskui_left\">Use</th>");
        txt.a("    <td class=\"jskui_left\" colspan=\"3\">");
        // Each Use radio is checked only when the stored use_flag equals its value. Any other
        // stored value leaves both unchecked, and validScheduleCheck then rejects the save.
        txt.a("    <input type=\"radio\" name=\"use_flag\" id=\"use_flag_1\" value=\"Y\" class=\"jskui_style_radio\" " + (data.equals("use_flag", "Y") ? " checked=\"checked\" " : "") + " />");
        txt.a("    <label for=\"use_flag_1\" class=\"jskui_style_radio_label\">Yes</label>");
        txt.a("    &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;");
        txt.a("    <input type=\"radio\" name=\"use_flag\" id=\"use_flag_2\" value=\"N\" class=\"jskui_style_radio\" " + (data.equals("use_flag", "N") ? " checked=\"checked\" " : "") + " />");
        txt.a("    <label for=\"use_flag_2\" class=\"jskui_style_radio_label\">No</label>");
        txt.a("    </td> ");
        txt.a("    </tr>");

        txt.a("    </table>");
        txt.a("    </div>");

        txt.a("</div>");

        txt.a("</form>");
        txt.a("</body>");
        txt.a("</html>");
        toPrint(txt);
    }

    /**
     * 스케줄 수정 저장
     *
     *
     */
    @Link("/jstarkschedule/schedule_modify_save.do")
    public void doScheduleModifySave() throws Exception
    {
        setDecode("sch_no");
        // The order of the && matters. DataCheck.check runs first, and validScheduleCheck, which
        // prints its own alert, runs only if that returned true. The argument 20 skips the
        // call-method check because this form posts no sch_domethod.
        if(DataCheck.check(ro, "zenterel_schedule", "sch_no", "sch_no") && validScheduleCheck(20))
        {
            ScheduleService service = ScheduleServiceFactory.getInstance();
            service.setScheduleUpdate(ro);
            // On success this goes back to the view page rather than the list and carries the
            // saved alert script. If either check fails, nothing is saved.
            toMove(CoreUtils.getContext() + "/jstarkschedule/schedule_view.do", "", "_parent",  "parent.parent.jskfn_alert('The data has been saved.');");
        }
    }

    /**
     * 스케줄 삭제 저장
     *
     *
     */
    @Link("/jstarkschedule/schedule_delete_save.do")
    public void doScheduleDeleteSave() throws Exception
    {
        // setDecode runs first, so DataCheck.check and setScheduleDelete both see sch_no as set by
        // setDecode.
        setDecode("sch_no");

        if(DataCheck.check(ro, "zenterel_schedule", "sch_no", "sch_no"))
        {
            ScheduleService service = ScheduleServiceFactory.getInstance();
            // Delete happens only when DataCheck.check returns true. Otherwise this handler prints
            // nothing.
            service.setScheduleDelete(ro);

            Txt txt = new Txt();
            txt.an("<script type=\"text/javascript\">");
            txt.an("parent.parent.jskfn_alert('The data has been deleted.');");
            txt.an("parent.location='" + CoreUtils.getContext() + "/jstarkschedule/schedule_list.do?j_param=init';");
            txt.an("</script>");
            toPrint(txt);
        }
    }

    /*****************************************************************************
     *
     *
     * // Schedule Today
     *
     *
     *****************************************************************************/

    /**
     * 오늘 시작해야 하는 스케줄 목록
     *
     */
    @Link("/jstarkschedule/schedule_today_list.do")
    public void doScheduleTodayList() throws Exception
    {
        // j_tab defaults to B only when no value is present.
        ro.setDefault("j_tab", "B");

        ScheduleService service = ScheduleServiceFactory.getInstance();
        // This list is not paged. The page writes no j_page input and no page links, and every row
        // returned is rendered.
        DList list = service.getScheduleTodayList(ro);

        Txt txt = new Txt();
        txt.a("<!DOCTYPE html>");
        txt.a("<html lang=\"ko\">");
        txt.a("<head>");
        txt.a(CommonUtils.getHeader(ro));
        txt.a("<script type=\"text/javascript\">");
        txt.a("    window.onload = function()");
        txt.a("    {");
        txt.a("        try{parent.jskfn_offloading();}catch(e){}");
        txt.a("        jskfn_resizable_table_init(\"jskid_resizable_table\", false);");
        txt.a("    };");
        txt.a("    window.onerror = function(msg,url,line)");
        txt.a("    {");
        txt.a("        try{jskfn_error(msg,url,line);}catch(e){}");
        txt.a("    };");

        txt.a("    function fn_search()");
        txt.a("    {");
        txt.a("        document.jskform.action = jskfn_open_url(\"/jstarkschedule/schedule_today_list.do\");");
        txt.a("        jskfn_document(document.jskform);");
        txt.a("    };");

        txt.a("    function fn_reset()");
        txt.a("    {");
        // Reset goes through the parent confirm dialog, and fn_reset_save then sends the form to
        // schedule_today_reset.do.
        txt.a("        parent.jskfn_confirm(\"Are you sure?\", fn_reset_save);");
        txt.a("    };");

        txt.a("    function fn_reset_save()");
        txt.a("    {");
        txt.a("        document.jskform.action = jskfn_open_url(\"/jstarkschedule/schedule_today_reset.do\");");
        txt.a("        jskfn_document(document.jskform);");
        txt.a("    };");

        txt.a(getScript());

        txt.a("</script>");
        txt.a("</head>");
        txt.a("<body>");
        txt.a("<form name=\"jskform\" method=\"post\" action=\"\">");
        txt.a("<input name=\"jskid_submitblock\" id=\"jskid_submitblock\" style=\"display:none;\" />");
        txt.a("<input type=\"hidden\" name=\"j_unique\" id=\"j_unique\" value=\"" + ro.setUnique() + "\" />");

        txt.a("<div class=\"jskui_header\">");
        ro.set("j_cate", "B");
        txt.a(getCate());
        txt.a("</div>");

        txt.a("<div class=\"jskui_main\">");
        txt.a("    <div class=\"jskui_button_bar\">");
        txt.a("    <button type=\"button\" onclick=\"fn_search(); return false;\">Search</button>");
        txt.a("    <img src=\"" + jcontext + "/web/zenterel/platform/img/jskimg_bar.gif\" alt=\"bar\" />");
        txt.a("    <button type=\"button\" onclick=\"fn_reset(); return false;\">Today Task Reset</button>");
        txt.a("    </div>");

        txt.a("    <div class=\"jskui_group\">");
        txt.a("    <table class=\"jskui_search jskui_nostripe_y\">");
        txt.a("    <tr>");
        txt.a("    <th width=\"100\">Name</th>");
        txt.a("    <td><input type=\"text\" name=\"sch_name\" id=\"sch_name\" value=\"" + toHtml(ro.getString("sch_name")) + "\" style=\"width:100%\" onkeydown=\"if(event.keyCode==13)fn_search();\" /></td>");
        txt.a("    <th width=\"100\">Call Method</th>");
        txt.a("    <td><input type=\"text\" name=\"sch_domethod\" id=\"sch_domethod\" value=\"" + toHtml(ro.getString("sch_domethod")) + "\" style=\"width:100%\" onkeydown=\"if(event.keyCode==13)fn_search();\" /></td>");
        txt.a("    </tr>");
        txt.a("    </table>");
        txt.a("    </div>");

        txt.a("    <div class=\"jskui_group\">");
        txt.a("    <div class=\"jskui_resizable_table\">");
        txt.a("    <table class=\"jskui_table jskui_nostripe_x\" id=\"jskid_resizable_table\">");
        txt.a("    <tr>");
        txt.a("    <th width=\"50\">No.</th>");
        txt.a("    <th>Name</th>");
        txt.a("    <th>Call Method</th>");
        txt.a("    <th width=\"120\">Run Date</th>");
        txt.a("    <th></th>");
        txt.a("    </tr>");

        while(list.next())
        {
            txt.a("    <tr onmouseover=\"jskfn_tr_mouseover(this);\" onmouseout=\"jskfn_tr_mouseout(this);\">");
            txt.a("    <td>" + list.getCountDesc() + "</td>");
            txt.a("    <td>" + toHtml(list.getString("sch_name")) + "</td>");
            txt.a("    <td class=\"jskui_left\">" + toHtml(list.getString("sch_domethod")) + "</td>");
            txt.a("    <td>" + list.getString("r_date") + "</td>");
            txt.a("    <td></td>");
            txt.a("    </tr>");
        }

        if(list.isNull())
        {
            txt.a("    <tr>");
            // The empty row spans the five header cells, including the blank last column.
            txt.a("        <td colspan=\"5\">No data found.</td>");
            txt.a("    </tr>");
        }

        txt.a("    </table>");
        txt.a("    </div>");
        txt.a("    </div>");
        txt.a("</div>");
        txt.a("</form>");
        txt.a("</body>");
        txt.a("</html>");
        toPrint(txt);
    }

    /**
     * 오늘 스케줄 초기화
     *
     */
    @Link("/jstarkschedule/schedule_today_reset.do")
    public void doScheduleTodayReset() throws Exception
    {
        ScheduleService service = ScheduleServiceFactory.getInstance();
        // setScheduleTodayReset takes no arguments, so the search fields posted with the form do
        // not affect what is reset.
        service.setScheduleTodayReset();
        Txt txt = new Txt();
        txt.an("<script type=\"text/javascript\">");
        // The wait is the schedule interval setting divided by 1000 with integer division. For
        // example, 60000 gives 60 seconds and 1500 gives 1. Unlike the other save handlers, the
        // reload below uses document.location, so it replaces this frame rather than the parent.
        txt.an("parent.jskfn_alert_long('Reset is done, Please check data after " + (JConfigEx.getInstance("schedule").getInt("schedule", "interval")/1000) + " seconds.');");
        txt.an("document.location='" + CoreUtils.getContext() + "/jstarkschedule/schedule_today_list.do?j_param=init';");
        txt.an("</script>");
        toPrint(txt);
    }

    /*****************************************************************************
     *
     *
     * // Schedule Log
     *
     *
     *****************************************************************************/

    /**
     * 스케줄 결과 목록
     *
     */
    @Link("/jstarkschedule/schedule_result_list.do")
    public void doScheduleResultList() throws Exception
    {
        // setDecode on sch_no runs before the result query, matching the encoded value the view
        // page posts.
        setDecode("sch_no");

        ro.setDefault("j_tab", "C");

        ScheduleService service = ScheduleServiceFactory.getInstance();
        DList list = service.getScheduleResultList(ro);

        /*********************************************************************************
         * 마지막 페이지를 삭제한 경우 전 페이지로 이동
         *********************************************************************************/
        if(ro.getPage("j_page") > 1 && list.size()==0)
        {
            // Steps back one page and retries once when a page past the end comes back empty. For
            // example, an empty page 4 becomes page 4 minus 1, which is 3.
            ro.set("j_page", ro.getPage("j_page")-1);
            list = service.getScheduleResultList(ro);
        }

        Txt txt = new Txt();
        txt.a("<!DOCTYPE html>");
        txt.a("<html lang=\"ko\">");
        txt.a("<head>");
        txt.a(CommonUtils.getHeader(ro));
        txt.a("<script type=\"text/javascript\">");
        txt.a("    window.onload = function()");
        txt.a("    {");
        txt.a("        try{parent.jskfn_offloading();}catch(e){}");
        txt.a("        jskfn_resizable_table_init(\"jskid_resizable_table\", false);");
        txt.a("    };");
        txt.a("    window.onerror = function(msg,url,line)");
        txt.a("    {");
        txt.a("        try{jskfn_error(msg,url,line);}catch(e){}");
        txt.a("    };");

        txt.a("    function fn_page(page_no)");
        txt.a("    {");
        txt.a("        jskfn.getId(\"j_page\").value = page_no;");
        txt.a("        document.jskform.action = jskfn_open_url(\"/jstarkschedule/schedule_result_list.do\");");
        txt.a("        jskfn_document(document.jskform);");
        txt.a("    };");

        txt.a("    function fn_search()");
        txt.a("    {");
        txt.a("        jskfn.getId(\"j_page\").value = \"1\";");
        txt.a("        document.jskform.action = jskfn_open_url(\"/jstarkschedule/schedule_result_list.do\");");
        txt.a("        jskfn_document(document.jskform);");
        txt.a("    };");

        txt.a(getScript());

        txt.a("</script>");
        txt.a("</head>");
        txt.a("<body>");
        txt.a("<form name=\"jskform\" method=\"post\" action=\"\">");
        txt.a("<input name=\"jskid_submitblock\" id=\"jskid_submitblock\" style=\"display:none;\" />");
        /* fn_view / fn_page / serach에서 동일페이지로 Document 이동시 */
        txt.a("<input type=\"hidden\" name=\"j_param\" id=\"j_param\" value=\"set\" />");
        txt.a("<input type=\"hidden\" name=\"j_page\" id=\"j_page\" value=\"" + ro.getPage("j_page") + "\" />");
        // The sch_no value is written back into a hidden input, so page and search submits post it
        // again alongside the name and call-method filters.
        txt.a("<input type=\"hidden\" name=\"sch_no\" id=\"sch_no\" value=\"" + toHtml(ro.getString("sch_no")) + "\" />");

        txt.a("<div class=\"jskui_header\">");
        ro.set("j_cate", "C");
        txt.a(getCate());
        txt.a("</div>");

        txt.a("<div class=\"jskui_main\">");
        txt.a("    <div class=\"jskui_button_bar\">");
        txt.a("    <button type=\"button\" onclick=\"fn_search(); return false;\">Search</button>");
        txt.a("    </div>");

        txt.a("    <div class=\"jskui_group\">");
        txt.a("    <table class=\"jskui_search jskui_nostripe_y\">");
        txt.a("    <tr>");
        txt.a("    <th width=\"100\">Name</th>");
        txt.a("    <td><input type=\"text\" name=\"sch_name\" id=\"sch_name\" value=\"" + toHtml(ro.getString("sch_name")) + "\" style=\"width:100%\" onkeydown=\"if(event.keyCode==13)fn_search();\" /></td>");
        txt.a("    <th width=\"100\">Call Method</th>");
        txt.a("    <td><input type=\"text\" name=\"sch_domethod\" id=\"sch_domethod\" value=\"" + toHtml(ro.getString("sch_domethod")) + "\" style=\"width:100%\" onkeydown=\"if(event.keyCode==13)fn_search();\" /></td>");
        txt.a("    </tr>");
        txt.a("    </table>");
        txt.a("    </div>");

        txt.a("    <div class=\"jskui_group\">");
        txt.a("    <div class=\"jskui_resizable_table\">");
        txt.a("    <table class=\"jskui_table jskui_nostripe_x\" id=\"jskid_resizable_table\">");
        txt.a("    <tr>");
        txt.a("    <th width=\"50\">No.</th>");
        txt.a("    <th>Name</th>");
        txt.a("    <th>Call Method</th>");
        txt.a("    <th width=\"130\">Start Date</th>");
        txt.a("    <th width=\"130\">End Date</th>");
        txt.a("    <th width=\"70\">Run Time</th>");
        txt.a("    <th>Message</th>");
        txt.a("    </tr>");
        while(list.next())
        {
            txt.a("    <tr onmouseover=\"jskfn_tr_mouseover(this);\" onmouseout=\"jskfn_tr_mouseout(this);\">");
            txt.a("    <td>" + list.getCountDesc() + "</td>");
            txt.a("    <td>" + toHtml(list.getString("sch_name")) + "</td>");
            txt.a("    <td class=\"jskui_left\">" + toHtml(list.getString("sch_domethod")) + "</td>");
            txt.a("    <td>" + list.getString("s_date") + "</td>");
            txt.a("    <td>" + list.getString("e_date") + "</td>");
            txt.a("    <td>" + list.getString("sch_time") + "</td>");
            txt.a("    <td class=\"jskui_left\">" + toHtml(list.getString("sch_msg")) + "</td>");
            txt.a("    </tr>");
        }

        if(list.isNull())
        {
            txt.a("    <tr>");
            // colspan 7 matches the seven header cells of the result table.
            txt.a("        <td colspan=\"7\">No data found.</td>");
            txt.a("    </tr>");
        }

        txt.a("    </table>");
        txt.a("    </div>");
        txt.a("    </div>");

        // The pager is built from the same list object as the rows, after any one-page step back,
        // so it reflects the page actually shown.
        txt.a("    <div class=\"jskui_group jskui_center\">" + HtmlUtils.getPageList(list) + "</div>");
        txt.a("</div>");
        txt.a("</form>");
        txt.a("</body>");
        txt.a("</html>");
        toPrint(txt);
    }

}
