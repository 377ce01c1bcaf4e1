package com.dalvara.pe.data;

// Uses the same field definitions as Dataset500
public class Dataset400 extends Dataset500
{

}
