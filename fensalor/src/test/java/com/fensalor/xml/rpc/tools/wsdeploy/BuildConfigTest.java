/*
 * Parses deployment config files through BuildConfig.parseConfig. Each file is written to a fresh
 * temporary file by config(). One test checks the values the parser fills in when they are absent,
 * and how it reads endpoints, mappings and roles. The other feeds it broken files and a missing
 * path, and expects a WSGenException whose message contains a given fragment.
 */
package com.fensalor.xml.rpc.tools.wsdeploy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.fensalor.xml.rpc.tools.ShopSources;
import com.fensalor.xml.rpc.tools.wsdeploy.config.DeployConfig;
import com.fensalor.xml.rpc.tools.wsdeploy.config.EndpointConfig;
import com.fensalor.xml.rpc.tools.wsdeploy.config.EndpointMappingConfig;
import com.fensalor.xml.rpc.tools.wsdeploy.config.RoleConfig;
import com.fensalor.xml.rpc.tools.wsgen.WSGenException;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class BuildConfigTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Prefixes the shared XML head, writes the result to a new temporary file and returns its
	 * path, since parseConfig takes a path rather than text.
	 */
	private String config(String body) throws Exception {
		File f = tmp.newFile();
		ShopSources.write(f, ShopSources.CONFIG_HEAD + body);
		return f.getPath();
	}

	/**
	 * Two endpoints, A and B. The tests map only B, so A shows what an unmapped endpoint gets.
	 */
	private static final String ENDPOINTS = "<endpoint name=\"A\"><interface>x.A</interface><implement>x.AImpl</implement></endpoint>"
			+ "<endpoint name=\"B\"><interface>x.B</interface><implement>x.BImpl</implement></endpoint>";

	@Test
	public void defaults() throws Exception {
		DeployConfig dc = BuildConfig.parseConfig(config("<webservice-config name=\"svc\">" + ENDPOINTS
				+ "<endpoint-mapping><endpoint-name>B</endpoint-name><url-pattern>/b</url-pattern>"
				+ "<role name=\"r\"><user>ann</user><group>staff</group></role></endpoint-mapping></webservice-config>"));
		// the context root is the service name when absent
		assertEquals("svc", dc.getBaseContext());
		// Endpoints come back in document order, with A at index 0 and B at index 1.
		EndpointConfig[] eps = dc.getEndpointConfigs();
		assertEquals("x.A", eps[0].getEndpointClassName());
		assertEquals("x.AImpl", eps[0].getEndpointImplClassName());
		// an endpoint without a mapping is mapped at its name
		assertEquals(1, eps[0].getMappingConfigs().size());
		// The default pattern is the bare endpoint name "A", with no leading slash.
		assertEquals("A", ((EndpointMappingConfig) eps[0].getMappingConfigs().get(0)).getUrlPattern());
		EndpointMappingConfig b = (EndpointMappingConfig) eps[1].getMappingConfigs().get(0);
		assertEquals("/b", b.getUrlPattern());
		// The user and the group of role r are read into separate arrays.
		RoleConfig role = b.getRoleConfigs()[0];
		assertEquals("r", role.getRoleName());
		assertEquals("ann", role.getUsers()[0]);
		assertEquals("staff", role.getGroups()[0]);
	}

	@Test
	public void errors() throws Exception {
		// Each row pairs a config body with a fragment its error message must contain: an empty
		// service name, an empty interface element, and a mapping without a url-pattern.
		String[][] bad = {
				{ "<webservice-config name=\"\">" + ENDPOINTS + "</webservice-config>", "webservice-config.name" },
				{ "<webservice-config name=\"s\"><endpoint name=\"A\"><interface></interface><implement>x.AImpl</implement></endpoint></webservice-config>",
						"Endpoint.interface" },
				{ "<webservice-config name=\"s\">" + ENDPOINTS + "<endpoint-mapping><endpoint-name>A</endpoint-name></endpoint-mapping></webservice-config>",
						"is not valid" } };
		for (int i = 0; i < bad.length; i++)
			assertRefused(config(bad[i][0]), bad[i][1]);
		// A missing file is reported through the same WSGenException, with "not found" in its
		// message.
		assertRefused(new File(tmp.getRoot(), "missing.xml").getPath(), "not found");
	}

	/**
	 * fail throws an AssertionError, which the catch does not take, so a file that parses fails
	 * the test with part as its message. A refusal passes only when its message contains part.
	 */
	private static void assertRefused(String file, String part) {
		try {
			BuildConfig.parseConfig(file);
			fail(part);
		} catch (WSGenException e) {
			assertTrue(e.getMessage(), e.getMessage().contains(part));
		}
	}
}
