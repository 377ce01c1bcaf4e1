package com.dalvara.pe.data;

// Uses the same field definitions as Dataset600
public class Dataset500 extends Dataset600
{

}
