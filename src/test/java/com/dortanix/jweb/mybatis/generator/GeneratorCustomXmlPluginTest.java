/*
 * Creates an in-memory H2 table that has an is_deleted column. It runs MyBatis Generator on that
 * table twice, with GeneratorCustomXmlPlugin enabled. It then checks that the generated mapper's
 * deleteByPrimaryKey has become an update that sets is_deleted to 1, and that it appears only
 * once. The generated Java sources are compiled into the temporary folder and exposed through a
 * class loader, so that MyBatis itself can parse the mapper XML and register the statement. The
 * TemporaryFolder rule gives each run a fresh output root and removes it afterwards.
 */
package com.dortanix.jweb.mybatis.generator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.tools.ToolProvider;

import org.apache.ibatis.builder.xml.XMLMapperBuilder;
import org.apache.ibatis.io.Resources;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.mybatis.generator.api.MyBatisGenerator;
import org.mybatis.generator.config.Configuration;
import org.mybatis.generator.config.Context;
import org.mybatis.generator.config.JDBCConnectionConfiguration;
import org.mybatis.generator.config.JavaClientGeneratorConfiguration;
import org.mybatis.generator.config.JavaModelGeneratorConfiguration;
import org.mybatis.generator.config.ModelType;
import org.mybatis.generator.config.PluginConfiguration;
import org.mybatis.generator.config.SqlMapGeneratorConfiguration;
import org.mybatis.generator.config.TableConfiguration;
import org.mybatis.generator.internal.DefaultShellCallback;

public class GeneratorCustomXmlPluginTest {

    /**
     * DB_CLOSE_DELAY=-1 keeps the in-memory database alive after the connection that creates the
     * table closes, so the generator's own connection still sees the item table.
     */
    private static final String URL = "jdbc:h2:mem:generator;DB_CLOSE_DELAY=-1";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void generatesLogicalDelete() throws Exception {
        try (Connection conn = DriverManager.getConnection(URL)) {
            // The primary key on id is what makes the generator produce deleteByPrimaryKey at all,
            // and is_deleted is the column the expected update statement sets.
            conn.createStatement().execute("create table item (id int primary key, name varchar(20), is_deleted int default 0)");
        }
        // The model, XML and client generators all write under this root in package gen, which is
        // why the later paths are target/gen/ItemMapper.xml and so on.
        String target = folder.getRoot().getPath();
        Context context = new Context(ModelType.FLAT);
        context.setId("jweb");
        context.setTargetRuntime("MyBatis3");
        JDBCConnectionConfiguration jdbc = new JDBCConnectionConfiguration();
        jdbc.setDriverClass("org.h2.Driver");
        jdbc.setConnectionURL(URL);
        context.setJdbcConnectionConfiguration(jdbc);
        PluginConfiguration plugin = new PluginConfiguration();
        plugin.setConfigurationType(GeneratorCustomXmlPlugin.class.getName());
        context.addPluginConfiguration(plugin);
        JavaModelGeneratorConfiguration model = new JavaModelGeneratorConfiguration();
        model.setTargetPackage("gen");
        model.setTargetProject(target);
        context.setJavaModelGeneratorConfiguration(model);
        SqlMapGeneratorConfiguration sqlMap = new SqlMapGeneratorConfiguration();
        sqlMap.setTargetPackage("gen");
        sqlMap.setTargetProject(target);
        context.setSqlMapGeneratorConfiguration(sqlMap);
        JavaClientGeneratorConfiguration client = new JavaClientGeneratorConfiguration();
        // XMLMAPPER produces an ItemMapper interface together with ItemMapper.xml, and both are
        // used below: the interface is compiled and the XML is parsed.
        client.setConfigurationType("XMLMAPPER");
        client.setTargetPackage("gen");
        client.setTargetProject(target);
        context.setJavaClientGeneratorConfiguration(client);
        TableConfiguration table = new TableConfiguration(context);
        table.setTableName("item");
        context.addTableConfiguration(table);
        Configuration configuration = new Configuration();
        configuration.addContext(context);

        // The second run merges into the mapper of the first, keeping what is not marked as generated.
        for (int run = 0; run < 2; run++) {
            // Passing true to DefaultShellCallback lets the Java files be overwritten on the
            // second run instead of being written beside the old ones under new names. The
            // warnings list is discarded, and null means no progress callback.
            new MyBatisGenerator(configuration, new DefaultShellCallback(true), new ArrayList<String>()).generate(null);
        }

        File mapper = new File(target, "gen/ItemMapper.xml");
        String xml = new String(Files.readAllBytes(mapper.toPath()), StandardCharsets.UTF_8);
        // The pattern captures the body of a deleteByPrimaryKey element after an optional leading
        // generator comment; DOTALL lets the lazy groups span lines. For example, a body of a
        // comment plus "update item set is_deleted = 1 where id = #{id}" yields that statement,
        // surrounded by whitespace that trim removes.
        Matcher delete = Pattern.compile("<delete id=\"deleteByPrimaryKey\"[^>]*>(?:\\s*<!--.*?-->)?(.*?)</delete>", Pattern.DOTALL).matcher(xml);
        // The result of find is not asserted, but if nothing matched, group(1) throws
        // IllegalStateException and the test fails.
        delete.find();
        assertEquals("update item set is_deleted = 1 where id = #{id}", delete.group(1).trim());
        // A second match would mean the merge on the second run left a duplicate element behind.
        assertFalse(delete.find());

        // MyBatis resolves the mapper's types, so the generated classes are compiled first.
        String gen = new File(target, "gen").getPath() + File.separator;
        // A result of 0 means compilation succeeded. The classes are written directly into the
        // folder root, so the class loader set below finds them as gen.Item and the like.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", target,
                gen + "Item.java", gen + "ItemExample.java", gen + "ItemMapper.java"));
        // MyBatis resolves the type names in the mapper through this default loader; it is reset
        // to null in finally so that other tests do not inherit the folder.
        Resources.setDefaultClassLoader(new URLClassLoader(new URL[]{folder.getRoot().toURI().toURL()}));
        try (InputStream in = new FileInputStream(mapper)) {
            org.apache.ibatis.session.Configuration mybatis = new org.apache.ibatis.session.Configuration();
            // Parsing registers each statement under the mapper's namespace, which gives the key
            // gen.ItemMapper.deleteByPrimaryKey checked next.
            new XMLMapperBuilder(in, mybatis, mapper.getPath(), mybatis.getSqlFragments()).parse();
            assertTrue(mybatis.hasStatement("gen.ItemMapper.deleteByPrimaryKey"));
        } finally {
            Resources.setDefaultClassLoader(null);
        }
    }
}
