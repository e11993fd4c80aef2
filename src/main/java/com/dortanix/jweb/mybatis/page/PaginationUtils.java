/*
 * Builds HTML pagination bars as strings from a Pagination object: a record count, a current/total
 * page label, first/previous/next/last entries and an optional page-jump box backed by an inline
 * script. The pagination overloads produce plain links that reload the whole page, while the
 * switchPart variants produce onclick handlers that reload only the element with a given id,
 * through jQuery load or buffalo.switchPart. Each link URL comes from URLUtils.addQueryString and
 * passes through one of the private escape helpers for its HTML or JavaScript context.
 * getUrlFromRequest rebuilds the current request URL with the page parameter removed, so it can
 * serve as the url argument.
 */
package com.dortanix.jweb.mybatis.page;

import com.dortanix.jweb.utils.URLUtils;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;

/**
 * 分页工具类.
 */
public final class PaginationUtils {
    /**
     * The private constructor keeps this static-only helper from being instantiated.
     */
    private PaginationUtils() {

    }

    /**
     * For a double-quoted href value. The whole URL is escaped, so each "&" between parameters
     * becomes "&amp;" and the browser decodes it back.
     */
    private static String htmlAttr(String value) {
        return StringEscapeUtils.escapeHtml(value);
    }

    /**
     * Escapes quotes, backslashes and control characters so the value can sit inside a JavaScript
     * string literal, as in the location.href and load calls written into the jump scripts.
     */
    private static String jsString(String value) {
        return StringEscapeUtils.escapeJavaScript(value);
    }

    /**
     * Used for a URL placed in a single-quoted JavaScript string inside a double-quoted onclick
     * attribute. The browser HTML-decodes the attribute first and then parses the script, so the
     * escaping is applied in the opposite order: JavaScript first, then HTML.
     */
    private static String jsInHtmlAttr(String value) {
        return StringEscapeUtils.escapeHtml(StringEscapeUtils.escapeJavaScript(value));
    }

    /**
     * 默认分页参数为page,跳页控件默认不显示.
     */
    public static String pagination(String url, Pagination page) {
        // Delegates with needJump false, so these callers get no jump box and no script.
        return pagination(url, page, false);
    }

    /**
     * 自定义是否显示跳页控件,分页参数仍然为默认的"page".
     */
    public static String pagination(String url, Pagination page, boolean needJump) {
        if (page == null) {
            return "";
        }

        StringBuilder pagination = new StringBuilder();

        String separator = "&nbsp;&nbsp;";
        String sortString = "";

        // Clamps an out-of-range current page and writes it back into the caller's Pagination, so
        // the change outlives this call. For example, page 7 with 5 total pages becomes 5, and
        // Next and Last then render as plain text. With 0 total pages the page is set to 0.
        if (page.getPage() > page.getTotalPages()) {
            page.setPage(page.getTotalPages());
        }

        pagination.append("共" + page.getTotalCount() + "条记录");
        pagination.append(separator);
        // Shows "0/0" when there are no pages, whatever getPage returns.
        pagination.append("这是" + (page.getTotalPages() == 0 ? 0 : page.getPage()) + "/" + page.getTotalPages() + "页");
        pagination.append(separator);

        // On page 1 or below, First and Previous are plain text rather than links, so no link ever
        // targets page 0.
        if (page.getPage() > 1) {
            pagination.append("<a href=\"" + htmlAttr(URLUtils.addQueryString(url, "page", "1") + sortString) + "\">首页</a>");
            pagination.append(separator);

            pagination.append("<a href=\"" + htmlAttr(URLUtils.addQueryString(url, "page", String.valueOf(page.getPage() - 1))
                    + sortString) + "\">上一页</a>");
            pagination.append(separator);

        } else {
            pagination.append("首页");
            pagination.append(separator);

            pagination.append("上一页");
            pagination.append(separator);
        }

        // Next and Last become links only while pages remain. For page 3 of 5, Next targets page 4
        // and Last targets page 5.
        if (page.getPage() < page.getTotalPages()) {
            pagination.append("<a href=\"" + htmlAttr(URLUtils.addQueryString(url, "page", String.valueOf(page.getPage() + 1))
                    + sortString) + "\">下一页</a>");
            pagination.append(separator);

            pagination.append("<a href=\"" + htmlAttr(URLUtils.addQueryString(url, "page", String.valueOf(page.getTotalPages()))
                    + sortString) + "\">末页</a>");
            pagination.append(separator);

        } else {
            pagination.append("下一页");
            pagination.append(separator);

            pagination.append("末页");
            pagination.append(separator);
        }

        if (needJump) {
            // The input is pre-filled with the current page and cleared on focus. Pressing Enter
            // (keyCode 13) calls jumpPage, which finds this box by its fixed id "targetpage".
            pagination.append(new StringBuilder()
                    .append("第 <input id=\"targetpage\" type=\"text\" size=\"3\" maxlength=\"6\" value=\"")
                    .append(page.getPage()).append("\" onfocus=\"this.value = ''\"")
                    .append(" onkeyup=\"if (event.keyCode == 13) {jumpPage();}\"> 页")
                    .toString());

            pagination.append(" <a href=\"javascript:jumpPage()\">跳转</a>");

            pagination.append("<script language=\"javascript\">\n");
            pagination.append("function jumpPage() {\n");
            pagination.append("    var jumppage = document.getElementById('targetpage').value;\n");
            // Rejects input that parseInt cannot read as a number, such as an empty box, and shows
            // an alert without navigating.
            pagination.append("    if (isNaN(parseInt(jumppage))) {\n");
            pagination.append("        alert(\"请输入要跳转的页码\");\n");
            pagination.append("        return;\n");
            pagination.append("    }\n");
            // Picks "?" or "&" depending on whether url already has a query string. A URL from
            // getUrlFromRequest always contains "?", so it takes the "&" branch.
            if (url.indexOf("?") == -1) {
                pagination.append("    location.href = \"" + jsString(url) + "?page=\" + jumppage;\n");
            } else {
                pagination.append("    location.href = \"" + jsString(url) + "&page=\" + jumppage;\n");
            }
            pagination.append("}\n");
            pagination.append("</script>\n");
        }

        return pagination.toString();
    }

    /**
     * 1 如果当前请求无page参数则不作任何处理. 2 如果当前请求存在page参数,则从当前请求的查询字符串中去掉page参数及值.
     */
    public static String getUrlFromRequest(HttpServletRequest request) {
        // The pattern removes each page parameter with the digits after it and nothing else, so
        // "a=1&page=2&b=3" becomes "a=1&b=3", and "page=2&a=1" becomes "a=1" once the "&" left at
        // the start goes too.
        String queryString = request.getQueryString();

        // 去掉page参数,例如page=1 page=2 page=10
        queryString = (queryString == null) ? "" : queryString.replaceAll("(^|&)page=[0-9]+", "").replaceFirst("^&", "");

        return request.getRequestURL() + "?" + queryString;
    }

    /**
     * 独立页面分页设置
     * 
     * @param htmlPartId
     *            被替换的HTML局部ID
     */
    public static String switchPartPagination(String htmlPartId, String url, Pagination p, boolean needJump) {
        // Delegates with a null suffix, which becomes "", so the names are "page", "targetPage"
        // and "jumpPage()".
        return switchPartPagination(htmlPartId, url, p, needJump, null);
    }

    public static String switchPartPagination(String htmlPartId, String url, Pagination p) {
        // Unlike the two-argument pagination, this overload turns the jump box on by default.
        return switchPartPagination(htmlPartId, url, p, true, null);
    }

    /**
     * Draws the same bar as pagination, but each link reloads one element through jQuery load
     * instead of navigating. The current page is not clamped here, so the label shows the stored
     * value as is.
     */
    public static String switchPartPagination(String htmlPartId, String url, Pagination page, boolean needJump,
            String suffix) {
        if (page == null) {
            return "";
        }
        // The suffix is appended to the page parameter, the input id and the function name, which
        // lets several bars share one document. With suffix "2" they become "page2", "targetPage2"
        // and "jumpPage2()".
        suffix = StringUtils.defaultString(suffix);
        String pageParamName = "page" + suffix;
        String targetpageParamName = "targetPage" + suffix;
        // The name keeps its "()" because it is used both as a call in handlers and in the
        // "function jumpPage2() {" declaration.
        String jumpPageFunction = "jumpPage" + suffix + "()";

        String separator = "&nbsp;&nbsp;";
        String sortString = "";

        StringBuilder pagination = new StringBuilder();

        pagination.append("共" + page.getTotalCount() + "条记录");
        pagination.append(separator);
        pagination.append("这是" + page.getPage() + "/" + page.getTotalPages() + "页");
        pagination.append(separator);

        if (page.getPage() > 1) {
            // The href "javascript:void(0)" and the trailing "return false" keep the link from
            // navigating, so only the element '#'+htmlPartId is replaced by the loaded response.
            pagination.append(new StringBuilder()
                    .append("<a class=\"pagination\" href=\"javascript:void(0);\" onclick=\"javascript:$('#")
                    .append(htmlPartId).append("').load('")
                    .append(jsInHtmlAttr(URLUtils.addQueryString(url, pageParamName, "1") + sortString))
                    .append("');return false;\">首页</a>")
                    .toString());
            pagination.append(separator);

            pagination.append(new StringBuilder()
                    .append("<a class=\"pagination\" href=\"javascript:void(0);\" onclick=\"javascript:$('#")
                    .append(htmlPartId).append("').load('")
                    .append(jsInHtmlAttr(URLUtils.addQueryString(url, pageParamName, String.valueOf(page.getPage() - 1))
                            + sortString))
                    .append("');return false;\">上一页</a>")
                    .toString());
            pagination.append(separator);
        } else {
            pagination.append("首页");
            pagination.append(separator);

            pagination.append("上一页");
            pagination.append(separator);
        }

        if (page.getPage() < page.getTotalPages()) {
            pagination.append(new StringBuilder()
                    .append("<a class=\"pagination\" href=\"javascript:void(0);\" onclick=\"javascript:$('#")
                    .append(htmlPartId).append("').load('")
                    .append(jsInHtmlAttr(URLUtils.addQueryString(url, pageParamName, String.valueOf(page.getPage() + 1))
                            + sortString))
                    .append("');return false;\">下一页</a>")
                    .toString());
            pagination.append(separator);

            pagination.append(new StringBuilder()
                    .append("<a class=\"pagination\" href=\"javascript:void(0);\" onclick=\"javascript:$('#")
                    .append(htmlPartId).append("').load('")
                    .append(jsInHtmlAttr(URLUtils.addQueryString(url, pageParamName, String.valueOf(page.getTotalPages()))
                            + sortString))
                    .append("');return false;\">末页</a>")
                    .toString());
            pagination.append(separator);

        } else {
            pagination.append("下一页");
            pagination.append(separator);

            pagination.append("末页");
            pagination.append(separator);
        }

        // Returning false from onkeydown on Enter cancels the key's default action, such as
        // submitting a surrounding form, before the jump function runs.
        if (needJump) {
            pagination.append(new StringBuilder()
                    .append("第 <input id=\"").append(targetpageParamName).append("\" type=\"text\"")
                    .append(" class=\"pageText\" size=\"3\" maxlength=\"6\" value=\"")
                    .append(page.getPage())
                    .append("\" onfocus=\"this.value = ''\" onkeydown=\"if (event.keyCode == 13) {")
                    .append(jumpPageFunction)
                    .append(";return false;}\"> 页")
                    .toString());

            pagination.append(" <a class=\"pagination\" href=\"javascript:void(0);\" onclick=\"javascript:"
                    + jumpPageFunction + ";return false;\">跳转</a>");

            pagination.append("<script type=\"text/javascript\">\n");
            pagination.append("function " + jumpPageFunction + " {\n");
            pagination.append("  var jumppage = document.getElementById('" + targetpageParamName + "').value;\n");
            pagination.append("  if (isNaN(parseInt(jumppage))) {\n");
            pagination.append("    alert(\"请输入要跳转的页码\");\n");
            pagination.append("    return;\n");
            pagination.append("  }\n");
            // The typed value is joined onto the suffixed page parameter after "?" or "&", and the
            // response is loaded into the same element as the links.
            if (url.indexOf("?") == -1) {
                pagination.append("  $(\"#" + htmlPartId + "\").load(\"" + jsString(url) + "?" + pageParamName + "=\" + jumppage);\n");
            } else {
                pagination.append("  $(\"#" + htmlPartId + "\").load(\"" + jsString(url) + "&" + pageParamName + "=\" + jumppage);\n");
            }
            pagination.append("}\n");
            pagination.append("</script>\n");
        }

        return pagination.toString();
    }

    /**
     * 独立页面分页设置
     * 
     * @param htmlPartId
     *            被替换的HTML局部ID
     */
    public static String switchPartPaginationWithout(String htmlPartId, String url, Pagination page, boolean needJump,
            String suffix) {
        if (page == null) {
            return "";
        }
        suffix = StringUtils.defaultString(suffix);
        String pageParamName = "page" + suffix;
        String targetpageParamName = "targetPage" + suffix;
        String jumpPageFunction = "jumpPage" + suffix + "()";

        String separator = "&nbsp;&nbsp;";
        String sortString = "";

        StringBuilder pagination = new StringBuilder();

        pagination.append("共" + page.getTotalCount() + "条");
        pagination.append(separator);
        pagination.append(page.getPage() + "/" + page.getTotalPages() + "页");
        pagination.append(separator);

        if (page.getPage() > 1) {
            // The URL is the second argument of switchPart, so it is escaped for a single-quoted
            // JavaScript string inside the double-quoted onclick attribute. The id is appended as
            // given.
            pagination.append(new StringBuilder()
                    .append("<a class=\"pagination\" href=\"javascript:void(0);\" onclick=\"javascript:buffalo.switchPart('")
                    .append(htmlPartId)
                    .append("', '")
                    .append(jsInHtmlAttr(URLUtils.addQueryString(url, pageParamName, "1") + sortString))
                    .append("', false);return false;\">首页</a>")
                    .toString());
            pagination.append(separator);

            pagination.append(new StringBuilder()
                    .append("<a class=\"pagination\" href=\"javascript:void(0);\" onclick=\"javascript:buffalo.switchPart('")
                    .append(htmlPartId)
                    .append("', '")
                    .append(jsInHtmlAttr(URLUtils.addQueryString(url, pageParamName, String.valueOf(page.getPage() - 1))
                            + sortString))
                    .append("', false);return false;\">上一页</a>")
                    .toString());
            pagination.append(separator);
        } else {
            pagination.append("首页");
            pagination.append(separator);

            pagination.append("上一页");
            pagination.append(separator);
        }

        // Next and Last become links only while the current page is below the total. On the last
        // page, or when there are zero pages, they are plain labels.
        if (page.getPage() < page.getTotalPages()) {
            pagination.append(new StringBuilder()
                    .append("<a class=\"pagination\" href=\"javascript:void(0);\" onclick=\"javascript:buffalo.switchPart('")
                    .append(htmlPartId)
                    .append("', '")
                    .append(jsInHtmlAttr(URLUtils.addQueryString(url, pageParamName, String.valueOf(page.getPage() + 1))
                            + sortString))
                    .append("', false);return false;\">下一页</a>")
                    .toString());
            pagination.append(separator);

            pagination.append(new StringBuilder()
                    .append("<a class=\"pagination\" href=\"javascript:void(0);\" onclick=\"javascript:buffalo.switchPart('")
                    .append(htmlPartId)
                    .append("', '")
                    .append(jsInHtmlAttr(URLUtils.addQueryString(url, pageParamName, String.valueOf(page.getTotalPages()))
                            + sortString))
                    .append("', false);return false;\">末页</a>")
                    .toString());
            pagination.append(separator);

        } else {
            pagination.append("下一页");
            pagination.append(separator);

            pagination.append("末页");
            pagination.append(separator);
        }

        if (needJump) {
            pagination.append(new StringBuilder()
                    .append("第 <input id=\"").append(targetpageParamName).append("\" type=\"text\"")
                    .append(" class=\"pageText\" size=\"3\" maxlength=\"6\" value=\"")
                    .append(page.getPage())
                    .append("\" onfocus=\"this.value = ''\" onkeydown=\"if (event.keyCode == 13) {")
                    .append(jumpPageFunction)
                    .append(";return false;}\"> 页")
                    .toString());

            pagination.append(" <a class=\"pagination\" href=\"javascript:void(0);\" onclick=\"javascript:"
                    + jumpPageFunction + ";\">跳转</a>");

            pagination.append("<script type=\"text/javascript\">\n");
            pagination.append("function " + jumpPageFunction + " {\n");
            pagination.append("  var jumppage = document.getElementById('" + targetpageParamName + "').value;\n");
            pagination.append("  if (isNaN(parseInt(jumppage))) {\n");
            pagination.append("    alert(\"请输入要跳转的页码\");\n");
            pagination.append("    return;\n");
            pagination.append("  }\n");
            // The jump call passes the typed page text after the suffixed parameter name, with "?"
            // or "&" chosen as in the other jump scripts, and false as the last switchPart
            // argument, matching the links.
            if (url.indexOf("?") == -1) {
                pagination.append("  buffalo.switchPart(\"" + htmlPartId + "\", \"" + jsString(url) + "?" + pageParamName + "=\" + jumppage, false);\n");
            } else {
                pagination.append("  buffalo.switchPart(\"" + htmlPartId + "\", \"" + jsString(url) + "&" + pageParamName + "=\" + jumppage, false);\n");
            }
            pagination.append("}\n");
            pagination.append("</script>\n");
        }

        return pagination.toString();
    }
}
