/*
 * Builds type descriptions with TypeBuilder into a TypeInfoRepository under the urn:p namespace
 * and checks their shape. An array becomes an "array" info with a single ArrayMemberInfo for its
 * component. A value class becomes a "struct" with a member for each public field and bean
 * property. Built types are stored under the XML names WSDLNamingConvention derives, so a class
 * that refers to itself, or to a class referring back, gets the same info object again.
 */
package com.fensalor.xml.rpc.tools.wsgen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.fensalor.xml.rpc.server.ArrayMemberInfo;
import com.fensalor.xml.rpc.server.MemberInfo;
import com.fensalor.xml.rpc.server.TypeInfoRepository;
import com.fensalor.xml.rpc.server.ValueTypeMemberInfo;
import com.fensalor.xml.rpc.server.WSDLTypeInfo;
import com.fensalor.xml.soap.Namespace;

import javax.xml.namespace.QName;

import org.junit.Test;

public class TypeBuilderTest {

	/**
	 * Item covers three member kinds: public fields of type String, int and Item itself, and id,
	 * reachable only by its getter and setter.
	 */
	public static class Item {
		public String name;
		public int qty;
		public Item next;
		private long id;
		public long getId() { return id; }
		public void setId(long id) { this.id = id; }
	}

	/**
	 * Parent and Child refer to each other, so building either one must reuse the info already
	 * under construction.
	 */
	public static class Parent { public Child child; }
	public static class Child { public Parent parent; }

	private static final Namespace NS = new Namespace("P", "urn:p");

	@Test
	public void valueTypesAndArrays() {
		TypeInfoRepository repository = new TypeInfoRepository();
		// Building the array also builds its component Item, and both end up in repository.
		WSDLTypeInfo array = TypeBuilder.build(Item[].class, NS, repository);
		assertEquals("array", array.getXmlTypeName());
		assertEquals(Item.class.getName() + "[]", array.getJavaTypeName());
		MemberInfo[] members = array.getMemberInfos();
		assertEquals(1, members.length);
		assertTrue(members[0] instanceof ArrayMemberInfo);

		// the component type was built as a struct and stored under its XML name
		WSDLTypeInfo item = type(members[0]);
		// The stored infos are the very objects returned, found by the namespace URI and the
		// generated XML type name.
		assertSame(item, repository.get(new QName("urn:p", WSDLNamingConvention.genXMLTypeName(Item.class))));
		assertSame(array, repository.get(new QName("urn:p", WSDLNamingConvention.genXMLTypeName(Item[].class))));
		assertEquals("struct", item.getXmlTypeName());
		assertSame(Item.class, item.getTypeclass());
		members = item.getMemberInfos();
		// public fields first, then bean properties not already fields (getClass left out)
		assertEquals(4, members.length);
		assertEquals("name", members[0].getName());
		assertEquals("xsd:string", type(members[0]).getXmlTypeName());
		assertEquals("xsd:int", type(members[1]).getXmlTypeName());
		// next refers to Item itself and gets the same info object, not a second one.
		assertSame(item, members[2].getTypeInfo());
		assertEquals("id", members[3].getName());
		assertEquals("xsd:long", type(members[3]).getXmlTypeName());
		// isField tells the public field name apart from the bean property id.
		assertTrue(((ValueTypeMemberInfo) members[0]).isField());
		assertTrue(!((ValueTypeMemberInfo) members[3]).isField());

		// Primitive arrays take the same shape: Java name int[] and member type xsd:int.
		WSDLTypeInfo ints = TypeBuilder.build(int[].class, NS, repository);
		assertEquals("int[]", ints.getJavaTypeName());
		assertEquals("xsd:int", type(ints.getMemberInfos()[0]).getXmlTypeName());
		assertEquals("array", JavaTypeHelper.getXMLTypeName(int[].class));
		assertEquals("array", JavaTypeHelper.getXMLTypeName(String[].class));
	}

	@Test
	public void valueTypesThatReferToEachOther() {
		assertTrue(JavaTypeHelper.isValueType(Parent.class));
		WSDLTypeInfo parent = TypeBuilder.build(Parent.class, NS, new TypeInfoRepository());
		WSDLTypeInfo child = type(parent.getMemberInfos()[0]);
		assertSame(Child.class, child.getTypeclass());
		// The child's parent member holds the very Parent info being built, which closes the
		// cycle.
		assertSame(parent, child.getMemberInfos()[0].getTypeInfo());
	}

	/**
	 * getTypeInfo returns a general type; the members built here hold WSDLTypeInfo.
	 */
	private static WSDLTypeInfo type(MemberInfo member) {
		return (WSDLTypeInfo) member.getTypeInfo();
	}
}
