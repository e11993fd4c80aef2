/*
 * Creates a 25-row H2 table and one shared MyBatis configuration that carries the paginator's
 * OffsetLimitInterceptor, then tests Pagination and PaginationUtils against it. query runs one
 * page through that configuration, checks the first row's id, and copies the PageList's Paginator
 * into the Pagination, because the rendering methods take their totals and page counts from it.
 * One test shows that Pagination still pages as a plain RowBounds without the interceptor. The
 * others check the rendered links at both ends and on an empty result, the partial-load variants
 * with a name suffix, and URLs built from a request with its page parameter removed.
 */
package com.dortanix.jweb.mybatis.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.github.miemiedev.mybatis.paginator.OffsetLimitInterceptor;
import com.github.miemiedev.mybatis.paginator.domain.PageList;
import com.github.miemiedev.mybatis.paginator.domain.Paginator;

import java.sql.Connection;
import java.sql.Statement;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.datasource.unpooled.UnpooledDataSource;
import org.apache.ibatis.mapping.Environment;
import org.apache.ibatis.session.Configuration;
import org.apache.ibatis.session.RowBounds;
import org.apache.ibatis.session.SqlSession;
import org.apache.ibatis.session.SqlSessionFactoryBuilder;
import org.apache.ibatis.transaction.jdbc.JdbcTransactionFactory;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

public class PaginationTest {

    /**
     * The mapper method takes a RowBounds, so a Pagination passed here supplies the offset and
     * limit.
     */
    public interface ItemMapper {
        @Select("select id, name from item order by id")
        List<Map<String, Object>> list(RowBounds rowBounds);
    }

    private static Configuration configuration;

    @BeforeClass
    public static void createTable() throws Exception {
        // The named in-memory database with DB_CLOSE_DELAY=-1 outlives each connection that the
        // unpooled data source opens and closes, so the table persists across sessions.
        UnpooledDataSource dataSource = new UnpooledDataSource("org.h2.Driver", "jdbc:h2:mem:page;DB_CLOSE_DELAY=-1", "sa", "");
        try (Connection conn = dataSource.getConnection(); Statement st = conn.createStatement()) {
            st.execute("create table item (id int primary key, name varchar(20))");
            // Ids 1 to 25 give three pages at a limit of 10, holding 10, 10 and 5 rows.
            for (int i = 1; i <= 25; i++) {
                st.execute("insert into item values (" + i + ", 'item" + i + "')");
            }
        }
        configuration = new Configuration(new Environment("test", new JdbcTransactionFactory(), dataSource));
        OffsetLimitInterceptor interceptor = new OffsetLimitInterceptor();
        Properties properties = new Properties();
        // The dialect tells the interceptor how to write the H2 limit and count queries.
        properties.setProperty("dialectClass", "com.github.miemiedev.mybatis.paginator.dialect.H2Dialect");
        interceptor.setProperties(properties);
        configuration.addInterceptor(interceptor);
        configuration.addMapper(ItemMapper.class);
    }

    /**
     * Fetches page `page` of size `limit` and asserts that the first id is (page - 1) * limit + 1;
     * for example, page 2 with limit 10 must start at id 11. The cast to PageList holds only
     * because the interceptor wraps the result.
     */
    private static Pagination query(int page, int limit) {
        Pagination pagination = new Pagination(page, limit);
        try (SqlSession session = new SqlSessionFactoryBuilder().build(configuration).openSession()) {
            List<Map<String, Object>> rows = session.getMapper(ItemMapper.class).list(pagination);
            // H2 reports unquoted column labels in upper case, so the map key is "ID" and not
            // "id".
            assertEquals((page - 1) * limit + 1, ((Number) rows.get(0).get("ID")).intValue());
            // The Paginator carries the total the interceptor counted (25), from which the
            // pagination text derives "共25条记录" and 3 pages.
            pagination.setPaginator(((PageList<Map<String, Object>>) rows).getPaginator());
        }
        return pagination;
    }

    @Test
    public void pagesAsRowBoundsWithoutTheInterceptor() {
        // This configuration has the same environment but no interceptor, so MyBatis skips rows
        // itself using the RowBounds. Page 2 at limit 10 is offset 10, which gives rows 11 to 20.
        Configuration plain = new Configuration(configuration.getEnvironment());
        plain.addMapper(ItemMapper.class);
        try (SqlSession session = new SqlSessionFactoryBuilder().build(plain).openSession()) {
            List<Map<String, Object>> rows = session.getMapper(ItemMapper.class).list(new Pagination(2, 10));
            assertEquals(10, rows.size());
            assertEquals(11, ((Number) rows.get(0).get("ID")).intValue());
        }
    }

    @Test
    public void rendersQueriedPage() {
        // On page 2 of 3, the first and previous links go to page 1 and the next and last links go
        // to page 3. Because the URL already has a query, the page parameter is joined with an
        // escaped &amp;.
        String html = PaginationUtils.pagination("/list?a=1", query(2, 10), true);
        assertTrue(html, html.startsWith("共25条记录&nbsp;&nbsp;这是2/3页&nbsp;&nbsp;"
                + "<a href=\"/list?a=1&amp;page=1\">首页</a>&nbsp;&nbsp;<a href=\"/list?a=1&amp;page=1\">上一页</a>"
                + "&nbsp;&nbsp;<a href=\"/list?a=1&amp;page=3\">下一页</a>&nbsp;&nbsp;<a href=\"/list?a=1&amp;page=3\">末页</a>"));
        // Inside the jump script, the URL appears with its slash escaped as \/ and with a raw &.
        assertTrue(html, html.contains("location.href = \"\\/list?a=1&page=\" + jumppage;"));
    }

    @Test
    public void linksOnlyWhereThereIsAPageToGoTo() {
        // On page 1, first and previous are plain labels without links; on page 3, next and last
        // are plain labels instead.
        assertTrue(PaginationUtils.pagination("/list", query(1, 10))
                .endsWith("首页&nbsp;&nbsp;上一页&nbsp;&nbsp;<a href=\"/list?page=2\">下一页</a>&nbsp;&nbsp;"
                        + "<a href=\"/list?page=3\">末页</a>&nbsp;&nbsp;"));
        assertTrue(PaginationUtils.pagination("/list", query(3, 10)).endsWith("下一页&nbsp;&nbsp;末页&nbsp;&nbsp;"));

        // A total of 0 gives "0/0" and leaves all four labels without links.
        Pagination empty = new Pagination(1, 10);
        empty.setPaginator(new Paginator(1, 10, 0));
        assertEquals("共0条记录&nbsp;&nbsp;这是0/0页&nbsp;&nbsp;首页&nbsp;&nbsp;上一页&nbsp;&nbsp;下一页&nbsp;&nbsp;末页&nbsp;&nbsp;",
                PaginationUtils.pagination("/list", empty));
    }

    @Test
    public void rendersPartsWithSuffix() {
        Pagination page = query(2, 10);
        // The suffix "B" is appended to the page parameter, the input id and the jump function
        // name, so several paged parts on one screen do not share names.
        String part = PaginationUtils.switchPartPagination("part", "/list?a=1", page, true, "B");
        assertTrue(part, part.contains("onclick=\"javascript:$('#part').load('\\/list?a=1&amp;pageB=3');return false;\">末页</a>"));
        assertTrue(part, part.contains("<input id=\"targetPageB\""));
        assertTrue(part, part.contains("function jumpPageB() {"));
        assertTrue(part, part.contains("$(\"#part\").load(\"\\/list?a=1&pageB=\" + jumppage);"));

        // A null suffix leaves the names unsuffixed (page). This variant prints the shorter "共25条"
        // and "2/3页", and it passes the boolean argument through as the last argument to
        // buffalo.switchPart.
        String without = PaginationUtils.switchPartPaginationWithout("part", "/list", page, false, null);
        assertTrue(without, without.startsWith("共25条&nbsp;&nbsp;2/3页&nbsp;&nbsp;"
                + "<a class=\"pagination\" href=\"javascript:void(0);\" "
                + "onclick=\"javascript:buffalo.switchPart('part', '\\/list?page=1', false);return false;\">首页</a>"));
        assertTrue(without, without.endsWith("末页</a>&nbsp;&nbsp;"));
    }

    @Test
    public void takesUrlFromRequestAndSetsPageParameter() {
        MockHttpServletRequest request = new MockHttpServletRequest("GET", "/list");
        String url = PaginationUtils.getUrlFromRequest(request);
        // With no query string, the URL ends in "?", so "page=2" can be appended directly.
        assertEquals("http://localhost/list?", url);
        assertTrue(PaginationUtils.pagination(url, query(1, 10)).contains("href=\"http://localhost/list?page=2\""));

        request.setQueryString("a=1&page=2&b=3");
        // The page parameter is dropped wherever it sits, together with its separator:
        // "a=1&page=2&b=3" becomes "a=1&b=3" and "page=2&a=1" becomes "a=1".
        assertEquals("http://localhost/list?a=1&b=3", PaginationUtils.getUrlFromRequest(request));
        request.setQueryString("page=2&a=1");
        assertEquals("http://localhost/list?a=1", PaginationUtils.getUrlFromRequest(request));
        // pagination itself replaces an existing page value in place, so "page=9&a=1" becomes
        // "page=2&amp;a=1" in the next link.
        assertTrue(PaginationUtils.pagination("/list?page=9&a=1", query(1, 10)).contains("href=\"/list?page=2&amp;a=1\""));
    }
}
